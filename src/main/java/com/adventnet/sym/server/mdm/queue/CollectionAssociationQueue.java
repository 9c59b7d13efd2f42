package com.adventnet.sym.server.mdm.queue;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * Queue of collection (profile / app) associations waiting to be turned into device commands.
 */
public class CollectionAssociationQueue {

    /**
     * One queued association: the collections and resources, the command to issue and the
     * association properties.
     */
    public static class CommandQueueObject implements Serializable {

        private static final long serialVersionUID = 1L;

        public Long customerId;
        public String commandName;
        public List<Long> collectionIds;
        public List<Long> resourceIds;
        public Properties associationProperties;
    }
}
