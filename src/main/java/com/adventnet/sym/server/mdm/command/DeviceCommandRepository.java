package com.adventnet.sym.server.mdm.command;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The commands queued for devices. MdCommands (COMMAND_ID, COMMAND_UUID, COMMAND_TYPE) holds each
 * distinct command once; MdCommandsToDevice (COMMAND_DEVICE_ID, COMMAND_ID, RESOURCE_ID, UDID,
 * COMMAND_DATA_VERSION, ADDED_AT) holds what is pending per device, in the order added. A device
 * that is not managed yet is addressed by its UDID alone.
 */
public class DeviceCommandRepository {

    private static final Logger logger = Logger.getLogger("MDMCommandsLogger");

    public static final String SHARED_DEVICE_CONFIGURATION = "SharedDeviceConfiguration";
    public static final String SYNC_AZURE_DEVICE_ID = "SyncAzureDeviceID";

    private static DeviceCommandRepository repository = null;

    public static synchronized DeviceCommandRepository getInstance() {
        if (repository == null) {
            repository = new DeviceCommandRepository();
        }
        return repository;
    }

    /**
     * One command as it is stored in MdCommands. The type is the UUID up to the first ';'
     * ("InstallApplication;Collection=5" is of type "InstallApplication").
     */
    public static class DeviceCommand {
        public String commandUUID;
        public String commandType;

        public DeviceCommand(String commandUUID) {
            this.commandUUID = commandUUID;
            int index = commandUUID.indexOf(';');
            this.commandType = index < 0 ? commandUUID : commandUUID.substring(0, index);
        }

        @Override
        public String toString() {
            return commandUUID;
        }
    }

    public DeviceCommand getDeviceCommandForUUID(String commandUUID) {
        return new DeviceCommand(commandUUID);
    }

    /**
     * COMMAND_ID of the command, adding it to MdCommands when it is not there yet.
     */
    public Long getCommandID(String commandUUID) throws DataAccessException {
        return addCommand(new DeviceCommand(commandUUID));
    }

    private synchronized Long addCommand(DeviceCommand command) throws DataAccessException {
        Row row = MDMDBUtil.getFirstRow("MdCommands", new Object[][]{{"COMMAND_UUID", command.commandUUID}});
        if (row != null) {
            return ((Number) row.get("COMMAND_ID")).longValue();
        }
        DataObject dataObject = MDMUtil.getPersistence().constructDataObject();
        row = new Row("MdCommands");
        row.set("COMMAND_UUID", command.commandUUID);
        row.set("COMMAND_TYPE", command.commandType);
        dataObject.addRow(row);
        MDMUtil.getPersistence().add(dataObject);
        return ((Number) row.get("COMMAND_ID")).longValue();
    }

    /**
     * COMMAND_IDs of the commands (DeviceCommand or UUID strings), in the same order.
     */
    public List addCommands(List deviceCommands) throws DataAccessException {
        List<Long> commandIds = new ArrayList<>();
        for (Object deviceCommand : deviceCommands) {
            DeviceCommand command = deviceCommand instanceof DeviceCommand ? (DeviceCommand) deviceCommand : new DeviceCommand(String.valueOf(deviceCommand));
            commandIds.add(addCommand(command));
        }
        return commandIds;
    }

    /**
     * Queues the commands, in order, for the device with the UDID (also by its resource id when it
     * is already managed).
     */
    public void assignCommandsToDevice(List commandIds, String udid) throws DataAccessException {
        Long resourceId = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid);
        for (Object commandId : commandIds) {
            queueCommand(((Number) commandId).longValue(), resourceId, udid, 1);
        }
        logger.log(Level.INFO, "Commands {0} queued for udid {1}", new Object[]{commandIds, udid});
    }

    /**
     * Clears everything pending for the device, by resource id and by UDID.
     */
    public void removeAllCommandsForResource(Long resourceId, String udid) throws DataAccessException {
        Criteria criteria = null;
        if (resourceId != null) {
            criteria = new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, 0);
        }
        if (udid != null) {
            Criteria udidCriteria = new Criteria(Column.getColumn("MdCommandsToDevice", "UDID"), udid, 0);
            criteria = criteria == null ? udidCriteria : criteria.or(udidCriteria);
        }
        if (criteria != null) {
            MDMUtil.getPersistence().delete(criteria);
            logger.log(Level.INFO, "Removed all pending commands of resource {0} / udid {1}", new Object[]{resourceId, udid});
        }
    }

    public void assignCommandToDevice(String commandUUID, Long resourceId) throws DataAccessException {
        queueCommand(getCommandID(commandUUID), resourceId, getUDID(resourceId), 1);
        logger.log(Level.INFO, "Command {0} queued for resource {1}", new Object[]{commandUUID, resourceId});
    }

    /**
     * Queues the app catalog web clip command (install or removal) for the device.
     */
    public void addDefaultAppCatalogCommand(Long resourceId, String commandUUID) throws DataAccessException {
        assignCommandToDevice(commandUUID, resourceId);
    }

    /**
     * Queues the shared iPad configuration for each device. Failures are logged per device.
     */
    public void addSharedIPadConfiguration(List<Long> resourceIds) {
        for (Long resourceId : resourceIds) {
            try {
                assignCommandToDevice(SHARED_DEVICE_CONFIGURATION, resourceId);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while adding shared iPad configuration for " + resourceId, e);
            }
        }
    }

    /**
     * Queues the Entra (Azure) device id sync command for the devices of the platform among the
     * given ones. Failures are logged.
     */
    public void addSyncAzureDeviceIDCommand(List<Long> resourceIds, int platformType) {
        try {
            for (Long resourceId : ManagedDeviceHandler.filterDevicesBasedOnGivenPlatform(resourceIds, platformType)) {
                assignCommandToDevice(SYNC_AZURE_DEVICE_ID, resourceId);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding Azure device id sync command for " + resourceIds, e);
        }
    }

    public void addSecurityCommand(Long resourceId, String commandUUID) throws DataAccessException {
        addSecurityCommand(resourceId, commandUUID, 1);
    }

    /**
     * Queues a security command; commandDataVersion picks the form of the command data the agent
     * gets (1 = current form, 2 = the form for agents below Android 7).
     */
    public void addSecurityCommand(Long resourceId, String commandUUID, int commandDataVersion) throws DataAccessException {
        queueCommand(getCommandID(commandUUID), resourceId, getUDID(resourceId), commandDataVersion);
        logger.log(Level.INFO, "Security command {0} (version {1}) queued for resource {2}", new Object[]{commandUUID, commandDataVersion, resourceId});
    }

    private String getUDID(Long resourceId) throws DataAccessException {
        return (String) MDMDBUtil.getValueFromDB("ManagedDevice", "RESOURCE_ID", resourceId, "UDID");
    }

    /**
     * A command already pending for the device is not queued twice; its row is refreshed instead.
     */
    private synchronized void queueCommand(Long commandId, Long resourceId, String udid, int commandDataVersion) throws DataAccessException {
        Criteria deviceCriteria = resourceId != null
                ? new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, 0)
                : new Criteria(Column.getColumn("MdCommandsToDevice", "UDID"), udid, 0);
        Criteria criteria = deviceCriteria.and(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandId, 0));
        DataObject dataObject = MDMUtil.getPersistence().get("MdCommandsToDevice", criteria);
        if (dataObject.isEmpty()) {
            Row row = new Row("MdCommandsToDevice");
            row.set("COMMAND_ID", commandId);
            row.set("RESOURCE_ID", resourceId);
            row.set("UDID", udid);
            row.set("COMMAND_DATA_VERSION", commandDataVersion);
            row.set("ADDED_AT", System.currentTimeMillis());
            dataObject.addRow(row);
            MDMUtil.getPersistence().add(dataObject);
        } else {
            Row row = dataObject.getFirstRow("MdCommandsToDevice");
            row.set("UDID", udid);
            row.set("COMMAND_DATA_VERSION", commandDataVersion);
            row.set("ADDED_AT", System.currentTimeMillis());
            dataObject.updateRow(row);
            MDMUtil.getPersistence().update(dataObject);
        }
    }
}
