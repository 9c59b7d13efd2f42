/*
 * Declares two pairs of conversions to and from an untyped Object: one for CommandQueueObject
 * entries, one for Properties.
 */
package com.me.mdm.server.factory;

import com.adventnet.sym.server.mdm.queue.CollectionAssociationQueue.CommandQueueObject;

import java.util.Properties;

public interface MDMAssociationQueueSerializerAPI {
    public Object serializeObject(CommandQueueObject queueObject) throws Exception;

    /**
     * Takes the Object form back, so callers hold no typed form between the two calls.
     */
    public CommandQueueObject deSerializeObject(Object queueObject) throws Exception;

    public Object serializeProperty(Properties prop) throws Exception;

    public Properties deserializeProperty(Object properties) throws Exception;

}
