/*
 * Holds one machine's hardware and network details as a mutable value object whose setters return
 * the instance so calls can be chained. String fields start at the DEFAULT placeholder and numeric
 * fields at -1, so a field that was never set can be told apart from a detected value. toArray
 * gives the values as a fixed-position row, and toString gives a readable dump of every field.
 */
package com.me.devicemanagement.onpremise.server.syscheck;

public class MachineSpecifications {

    /**
     * Placeholder for string fields not yet set; the value starts with a space, so any comparison
     * against it has to include that space.
     */
    private final String DEFAULT =" DEFAULT";
    private String hostName = DEFAULT;
    private String modelName = DEFAULT;
    private String processorName = DEFAULT;
    private boolean isVirtualMachine = false;
    /**
     * -1 marks a count or size that was never set; each detected value replaces it through its
     * setter.
     */
    private long core = -1;
    private long thread = -1;
    private long ram = -1;
    private long driveSpace = -1;
    private long nic = -1;
    private String networkName = DEFAULT;

    public String getHostName() {
        return hostName;
    }

    /**
     * Setters store the argument as given, including null, and return this so several can be
     * chained in one expression.
     */
    public MachineSpecifications setHostName(String hostName) {
        this.hostName = hostName;
        return this;
    }

    public String getModelName() {
        return modelName;
    }

    public MachineSpecifications setModelName(String modelName) {
        this.modelName = modelName;
        return this;
    }

    public String getProcessorName() {
        return processorName;
    }

    public MachineSpecifications setProcessorName(String processorName) {
        this.processorName = processorName;
        return this;
    }

    public boolean isVirtualMachine() {
        return isVirtualMachine;
    }

    public MachineSpecifications setVirtualMachine(boolean virtualMachine) {
        isVirtualMachine = virtualMachine;
        return this;
    }

    public long getCore() {
        return core;
    }

    public MachineSpecifications setCore(long core) {
        this.core = core;
        return this;
    }

    public long getThread() {
        return thread;
    }

    public MachineSpecifications setThread(long thread) {
        this.thread = thread;
        return this;
    }

    public long getRam() {
        return ram;
    }

    public MachineSpecifications setRam(long ram) {
        this.ram = ram;
        return this;
    }

    public long getDriveSpace() {
        return driveSpace;
    }

    public MachineSpecifications setDriveSpace(long driveSpace) {
        this.driveSpace = driveSpace;
        return this;
    }

    public long getNic() {
        return nic;
    }

    public MachineSpecifications setNic(long nic) {
        this.nic = nic;
        return this;
    }

    public String getNetworkName() {
        return networkName;
    }

    public MachineSpecifications setNetworkName(String networkName) {
        this.networkName = networkName;
        return this;
    }

    /**
     * Row order is model, processor, VM flag, core, thread, RAM, drive space, NIC, network name,
     * and hostName is left out; anything reading this row by position depends on that order, so
     * inserting a field here shifts every later index.
     */
    public Object[] toArray(){
        return new Object[]{modelName,processorName,isVirtualMachine,core,thread,ram,driveSpace,nic,networkName};
    }

    @Override
    public String toString() {
        return "MachineSpecifications{" +
                "hostName='" + hostName + '\'' +
                ", modelName='" + modelName + '\'' +
                ", processorName='" + processorName + '\'' +
                ", isVirtualMachine=" + isVirtualMachine +
                ", core=" + core +
                ", thread=" + thread +
                ", ram=" + ram +
                ", driveSpace=" + driveSpace +
                ", nic=" + nic +
                ", networkName='" + networkName + '\'' +
                '}';
    }
}
