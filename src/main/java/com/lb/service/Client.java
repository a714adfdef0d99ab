package com.lb.service;

import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.client.config.XmlClientConfigBuilder;
import com.hazelcast.core.HazelcastInstance;

/**
 * Connects the library to the Hazelcast cluster.
 */
public class Client {

    /**
     * Get the Hazelcast client of the given name, made on the first call and reused after it
     * @param name client instance name
     * @return Hazelcast client
     */
    public static synchronized HazelcastInstance get(String name) {
        HazelcastInstance client = HazelcastClient.getHazelcastClientByName(name);
        if (client == null) {
            ClientConfig config = new XmlClientConfigBuilder().build();
            config.setInstanceName(name);
            client = HazelcastClient.newHazelcastClient(config);
        }
        return client;
    }
}
