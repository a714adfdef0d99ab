package com.lb.cache.common;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.hazelcast.core.IQueue;
import com.lb.data.common.ABUserExperience;
import com.lb.service.Client;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * CMS Common APIs.
 */
public class CommonAPI {

    private HazelcastInstance client = Client.get("common");
    private static final String BACKUP_ENABLED = "backupenabled";

    /**
     * Get suggested sell info for the given items of a catalog, keyed by ctlgCde|item
     * @param itemList item ids
     * @param ctlgCde catalog code
     * @return map of key to suggested items
     */
    public Map getSuggSell(Set<String> itemList, String ctlgCde) {
        Set<String> keys = new HashSet<String>();
        for(String st: itemList) {
            // Catalog "C1" and item "42" give key "C1|42". Duplicate items collapse in the set,
            // and keys with no entry are left out of the result.
            keys.add(ctlgCde+"|"+st);
        }
        IMap<String, List<String>> iMap = client.getMap("suggsell");       
        return iMap.getAll(keys);
    }

    /**
     * Save user's A/B test bucket against his/her user id
     * @param uid user id
     * @param abString test bucket
     */
    public void saveUserTestBucket(String uid, String abString) {
        if (StringUtils.isNotEmpty(uid) && StringUtils.isNotEmpty(abString)) {
            IMap abIMap = client.getMap("cms-userabctestbucket");
            // The key carries the current backup flag, e.g. uid "u1" is stored as "u1|true" or
            // "u1|false". After setBackup flips the flag, buckets saved under the other flag are
            // no longer found.
            abIMap.set(uid+"|"+isBackupEnabled(), abString);
        }
    }

    /**
     * Fetch user's A/B test bucket based on his/her user id
     * @param uid user id
     * @return test bucket, or empty string if no user id is given
     */
    public String fetchUserTestBucket(String uid) {
        if (StringUtils.isNotEmpty(uid)) {
            IMap abIMap = client.getMap("cms-userabctestbucket");
            // This reads the flag again to build the key. It returns null when a uid is given but
            // nothing is stored, and "" only when the uid is empty.
            return (String)abIMap.get(uid+"|"+isBackupEnabled());
        }
        return "";
    }

    /**
     * Save user's A/B experience sheet against his/her user id
     * @param uid user id
     * @param abUserExperience experience sheet
     */
    public void saveUserExperienceSheet(String uid, ABUserExperience abUserExperience) {
        if (StringUtils.isNotEmpty(uid) && abUserExperience != null)  {
            IMap abUserExperienceIMap = client.getMap("cms-userexperienceabcbucket");
            // Experience sheets are keyed by the plain uid, without the backup suffix used for
            // test buckets.
            abUserExperienceIMap.set(uid, abUserExperience);
        }
    }

    /**
     * Fetch user's A/B experience sheet based on his/her user id
     * @param uid user id
     * @return experience sheet, or null if no user id is given
     */
    public ABUserExperience fetchUserExperienceSheet(String uid) {
        if (StringUtils.isNotEmpty(uid)) {
            IMap abUserExperienceIMap = client.getMap("cms-userexperienceabcbucket");
            return (ABUserExperience)abUserExperienceIMap.get(uid);
        }
        return null;
    }

    /**
     * Remove user's A/B experience sheet based on his/her user id
     * @param uid user id
     */
    public void removeUserExperienceSheet(String uid) {
        if (StringUtils.isNotEmpty(uid)) {
            IMap abUserExperienceIMap = client.getMap("cms-userexperienceabcbucket");
            abUserExperienceIMap.delete(uid);
        }
    }

    /**
     * Clear complete A/B user experience sheet bucket
     */
    public void clearUserExperienceabcBucket() {
        IMap abUserExperienceIMap = client.getMap("cms-userexperienceabcbucket");
        // This removes the sheets of all users in the shared map.
        abUserExperienceIMap.clear();
    }

    /**
     * Publishes common assets.
     * @param cacheName cache name
     * @param assetId asset id
     */
    public void publishCommonCache(String cacheName, String assetId) {
        IQueue iq = client.getQueue("publish-queue-common");
        iq.offer(cacheName+"|"+assetId);
    }

    /**
     * Publishes all common assets
     */
    public void publishAllCommon() {
        IQueue iq = client.getQueue("publish-queue-common");
        // A bare "0" carries no "|" separator, unlike the cacheName|assetId messages for single
        // assets.
        iq.offer("0");
    }

    /**
     * Returns whether backup is enabled or disabled; defaults to enabled and stores that when unset
     */
    private boolean isBackupEnabled() {
        // An unset flag is written back as true, so later calls and other clients build keys with
        // the same "|true" suffix.
        Boolean enabled = (Boolean)client.getMap("cms-userabctestbucket-props").get(BACKUP_ENABLED);
        if (enabled == null) {
            enabled = true;
            client.getMap("cms-userabctestbucket-props").set(BACKUP_ENABLED, true);
        }
        return enabled;
    }

    /**
     * Sets backup status
     * @param backup backup status
     */
    public void setBackup(boolean backup) {
        // Entries already stored are left under their old key suffix and are not moved.
        client.getMap("cms-userabctestbucket-props").set(BACKUP_ENABLED, backup);
    }

    /**
     * Get publish status for CMS files being published
     */
    public Set<Map.Entry<String, String>> getPublishStatus() {
        IMap<String, String> iMap = client.getMap("publishstatus-common");
        return iMap.entrySet();
    }
}
