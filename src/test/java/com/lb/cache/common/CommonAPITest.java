/*
 * Checks each CommonAPI job against one Hazelcast member started in this JVM and shared by every
 * test. Tests seed or read the member's maps and queue directly, then call the api and compare.
 * The single api instance is also shared, so its backup flag carries from one test to the next;
 * JUnit gives no set test order, so any test that turns the flag off turns it back on before it
 * ends.
 */
package com.lb.cache.common;

import static org.junit.Assert.*;

import com.hazelcast.client.HazelcastClient;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.lb.data.common.ABUserExperience;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each job of CommonAPI against a member started from the project's hazelcast.xml;
 * the member itself plays the CMS publisher.
 */
public class CommonAPITest {

    /**
     * Acts as the publisher side: tests write into its maps and poll its queue to see what the api
     * stored or sent.
     */
    private static HazelcastInstance cms;
    /**
     * Created once, so a setBackup call in one test still holds in the next.
     */
    private static CommonAPI api;

    @BeforeClass
    public static void start() {
        // The member starts first, so a cluster is running by the time the api is built.
        cms = Hazelcast.newHazelcastInstance();
        api = new CommonAPI();
    }

    @AfterClass
    public static void stop() {
        // Clients in this JVM close before the member, so none is left trying to reach a member
        // that has gone.
        HazelcastClient.shutdownAll();
        Hazelcast.shutdownAll();
    }

    @Test
    public void getSuggSellReturnsPresentEntries() {
        // Keys are category|id. With ids {1, 2} and category C1, only "C1|1" matches; "C1|2" is
        // absent and "C2|2" has the wrong category, so one entry is expected.
        cms.getMap("suggsell").put("C1|1", Arrays.asList("7", "8"));
        cms.getMap("suggsell").put("C2|2", Arrays.asList("9"));
        Map result = api.getSuggSell(new HashSet<String>(Arrays.asList("1", "2")), "C1");
        assertEquals(1, result.size());
        assertEquals(Arrays.asList("7", "8"), result.get("C1|1"));
    }

    @Test
    public void testBucketIsSavedUnderBackupFlag() {
        // With the props map emptied, the bucket is still expected under "u1|true": the user id
        // joined to the backup flag.
        cms.getMap("cms-userabctestbucket-props").clear();
        api.saveUserTestBucket("u1", "A");
        assertEquals("A", api.fetchUserTestBucket("u1"));
        assertEquals("A", cms.getMap("cms-userabctestbucket").get("u1|true"));
    }

    @Test
    public void setBackupSwitchesBuckets() {
        // u2 is saved with the flag on and is hidden with it off, while u3 is saved with it off
        // and read back the same way.
        api.setBackup(true);
        api.saveUserTestBucket("u2", "B");
        api.setBackup(false);
        assertNull(api.fetchUserTestBucket("u2"));
        api.saveUserTestBucket("u3", "C");
        assertEquals("C", api.fetchUserTestBucket("u3"));
        // Turning the flag back on makes u2 visible again and leaves the shared api as the other
        // tests expect.
        api.setBackup(true);
        assertEquals("B", api.fetchUserTestBucket("u2"));
    }

    @Test
    public void experienceSheetIsSavedFetchedAndRemoved() {
        // Saving two sheets shows that remove drops only the named user's sheet.
        api.saveUserExperienceSheet("u4", new ABUserExperience());
        api.saveUserExperienceSheet("u5", new ABUserExperience());
        assertNotNull(api.fetchUserExperienceSheet("u4"));
        api.removeUserExperienceSheet("u4");
        assertNull(api.fetchUserExperienceSheet("u4"));
        assertNotNull(api.fetchUserExperienceSheet("u5"));
    }

    @Test
    public void clearEmptiesAllExperienceSheets() {
        api.saveUserExperienceSheet("u6", new ABUserExperience());
        api.saveUserExperienceSheet("u7", new ABUserExperience());
        api.clearUserExperienceabcBucket();
        // Reads the member's map directly, so the check doesn't depend on fetch.
        assertTrue(cms.getMap("cms-userexperienceabcbucket").isEmpty());
    }

    @Test
    public void publishCommonCacheQueuesAsset() {
        api.publishCommonCache("pages", "hp.html");
        // The queued message is expected as category|asset.
        assertEquals("pages|hp.html", cms.getQueue("publish-queue-common").poll());
    }

    @Test
    public void publishAllCommonQueuesZero() {
        api.publishAllCommon();
        // Publishing everything is expected to queue the single message "0".
        assertEquals("0", cms.getQueue("publish-queue-common").poll());
    }

    @Test
    public void getPublishStatusReturnsEntries() {
        cms.getMap("publishstatus-common").put("hp.html", "done");
        cms.getMap("publishstatus-common").put("a.css", "failed");
        Map<String, String> status = new HashMap<String, String>();
        // The status entries are copied into a map so they can be compared in any order.
        for (Map.Entry<String, String> e : api.getPublishStatus()) {
            status.put(e.getKey(), e.getValue());
        }
        assertEquals(2, status.size());
        assertEquals("done", status.get("hp.html"));
        assertEquals("failed", status.get("a.css"));
    }

    @Test
    public void emptyInputsSaveNothing() {
        api.saveUserTestBucket("", "A");
        api.saveUserTestBucket("u8", "");
        api.saveUserExperienceSheet("", new ABUserExperience());
        api.saveUserExperienceSheet("u8", null);
        // An empty user id is expected to give back "" rather than null; no bucket is written for
        // either empty input.
        assertEquals("", api.fetchUserTestBucket(""));
        assertNull(api.fetchUserTestBucket("u8"));
        assertNull(api.fetchUserExperienceSheet(""));
        assertNull(api.fetchUserExperienceSheet("u8"));
        // Neither an empty user id nor a null sheet may leave a key in the member's maps.
        assertFalse(cms.getMap("cms-userabctestbucket").containsKey("|true"));
        assertFalse(cms.getMap("cms-userexperienceabcbucket").containsKey(""));
    }
}
