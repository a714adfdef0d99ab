/*
 * Takes the client named "common" (reused if it already exists) as the publisher side and seeds
 * suggestion and publish-status entries. It then runs each CommonAPI job once and prints the
 * results, drains the publish queue, and closes the client at the end.
 */
package com.lb.cache.common;

import com.hazelcast.core.HazelcastInstance;
import com.lb.data.common.ABUserExperience;
import com.lb.service.Client;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Calls each job of CommonAPI once against a running member, playing the CMS publisher where a job needs it.
 */
public class Example {

    public static void main(String[] args) {
        HazelcastInstance cms = Client.get("common");
        cms.getMap("suggsell").put("C1|42", Arrays.asList("43", "44"));
        cms.getMap("suggsell").put("C1|50", Arrays.asList("51"));
        cms.getMap("publishstatus-common").put("hp.html", "published");
        cms.getMap("publishstatus-common").put("site.css", "pending");

        CommonAPI api = new CommonAPI();
        // Only ids 42 and 50 were seeded under C1, so id 60 has no entry to match.
        System.out.println("suggsell: " + api.getSuggSell(new HashSet<String>(Arrays.asList("42", "50", "60")), "C1"));
        api.saveUserTestBucket("u1", "A");
        System.out.println("bucket u1: " + api.fetchUserTestBucket("u1"));
        // The backup flag is turned off for one read and back on, so later saves go under the
        // flag-on key again.
        api.setBackup(false);
        System.out.println("bucket u1 with backup off: " + api.fetchUserTestBucket("u1"));
        api.setBackup(true);
        api.saveUserExperienceSheet("u1", new ABUserExperience());
        System.out.println("sheet u1 saved: " + (api.fetchUserExperienceSheet("u1") != null));
        api.removeUserExperienceSheet("u1");
        System.out.println("sheet u1 after remove: " + api.fetchUserExperienceSheet("u1"));
        api.saveUserExperienceSheet("u2", new ABUserExperience());
        api.clearUserExperienceabcBucket();
        System.out.println("sheet u2 after clear: " + api.fetchUserExperienceSheet("u2"));
        api.publishCommonCache("pages", "hp.html");
        api.publishAllCommon();
        Object message;
        // Polls until the queue returns null, printing both messages queued above.
        while ((message = cms.getQueue("publish-queue-common").poll()) != null) {
            System.out.println("published: " + message);
        }
        System.out.println("publish status: " + api.getPublishStatus());
        // Closes only this client, not the member it connected to.
        cms.shutdown();
    }
}
