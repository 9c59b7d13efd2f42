/*
 * Collects this machine's hardware details by running a VBScript in the server's bin/syscheck
 * folder and copying each metric from its key-value output into one MachineSpecifications. The
 * constructor runs the script once with no metric argument and hands the whole map to every
 * map-taking update method. The no-argument update methods instead rerun the script for a single
 * metric name and feed that smaller map to the same parser. Map keys are the Metrics enum names,
 * and each parser writes into the shared instance that getMachineSpecifications returns.
 */
package com.me.devicemanagement.onpremise.server.syscheck;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;
import com.me.devicemanagement.onpremise.server.logger.utils.UnitConverter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MachineSpecsDetector {
    private static final Logger LOGGER = ScalabilityUtil.getScalabilityLogger();
    /**
     * Resolved once when the class loads, from the server home returned by the framework API.
     */
    private static final String FILE_PATH=ApiFactoryProvider.getUtilAccessAPI().getServerHome()+ File.separator+"bin"+File.separator+"syscheck"+File.separator+"specs.vbs";

    private final MachineSpecifications machineSpecifications =new MachineSpecifications();
    /**
     * Raw script output from the constructor's run, keyed by Metrics names; the per-metric refresh
     * methods read their own fresh map and leave this one unchanged.
     */
    private Map<String,String> stringIntegerMap;

    /**
     * Constant names serve both as the keys read from the script output and as the argument passed
     * to request a single metric.
     */
    enum Metrics{
        PROCESSOR,
        CORE,
        THREAD,
        VM,
        RAM,
        HOST,
        MODEL,
        DRIVE,
        NIC,
    }

    public MachineSpecsDetector() throws Exception {
        loadSpecifications();
    }

    private void loadSpecifications() throws Exception {
        try {
            stringIntegerMap = VBScriptExecutor.executeVBScript(FILE_PATH);
            buildMachineSpecifications();
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception occurred in executing vb script file",e);
            // Any failure, including a parse error in a single metric, is logged with its cause
            // and rethrown as a plain Exception, so construction fails as a whole.
            throw new Exception("Exception occurred in executing vb scrip file");
        }
    }

    /**
     * The first metric that throws stops the remaining ones and, through loadSpecifications, the
     * constructor.
     */
    private void buildMachineSpecifications() throws Exception {
        updateProcessor(stringIntegerMap);
        updateCore(stringIntegerMap);
        updateThread(stringIntegerMap);
        updateRam(stringIntegerMap);
        updateDrive(stringIntegerMap);
        updateHost(stringIntegerMap);
        updateNIC(stringIntegerMap);
        updateModel(stringIntegerMap);
        updateVMStatus(stringIntegerMap);
    }

    public void updateProcessor(Map<String,String> details) {
        String processorName = details.get(Metrics.PROCESSOR.name());
        machineSpecifications.setProcessorName(processorName);
    }
    public void updateCore() throws IOException {
        Map<String, String> coreDetails = VBScriptExecutor.executeVBScript(FILE_PATH, Metrics.CORE.name());
        updateCore(coreDetails);
    }
    public void updateCore(Map<String,String> details) {
        // Long.parseLong throws NumberFormatException for a missing key (null) or non-numeric
        // text.
        long core = Long.parseLong(details.get(Metrics.CORE.name()));
        machineSpecifications.setCore(core);
    }
    public void updateThread() throws IOException {
        Map<String, String> threadDetails = VBScriptExecutor.executeVBScript(FILE_PATH, Metrics.THREAD.name());
        updateThread(threadDetails);
    }
    public void updateThread(Map<String,String> details) {
        long thread =Long.parseLong(details.get(Metrics.THREAD.name()));
        machineSpecifications.setThread(thread);
    }
    public void updateVMStatus() throws IOException {
        Map<String, String> vmDetails = VBScriptExecutor.executeVBScript(FILE_PATH, Metrics.VM.name());
        updateVMStatus(vmDetails);
    }
    public void updateVMStatus(Map<String,String> details) {
        // Boolean.parseBoolean yields true only for "true" in any letter case; a missing key or
        // any other text gives false rather than an exception.
        boolean vm =Boolean.parseBoolean(details.get(Metrics.VM.name()));
        machineSpecifications.setVirtualMachine(vm);
    }
    public void updateRam() throws IOException {
        Map<String, String> ramDetails = VBScriptExecutor.executeVBScript(FILE_PATH, Metrics.RAM.name());
        updateRam(ramDetails);
    }
    public void updateRam(Map<String,String> details) {
        long ram = Long.parseLong(details.get(Metrics.RAM.name()));
        // The conversion result is cast to long, dropping the fraction, so a result of 15.9 is
        // stored as 15.
        long ramInGB =(long) UnitConverter.bytesToGigaBytes(ram);
        machineSpecifications.setRam(ramInGB);
    }
    public void updateHost() throws IOException {
        Map<String, String> hostDetails = VBScriptExecutor.executeVBScript(FILE_PATH, Metrics.HOST.name());
        updateHost(hostDetails);
    }
    public void updateHost(Map<String,String> details) {
        String host = details.get(Metrics.HOST.name());
        machineSpecifications.setHostName(host);
    }
    public void updateModel() throws IOException {
        Map<String, String> modelDetails = VBScriptExecutor.executeVBScript(FILE_PATH, Metrics.MODEL.name());
        updateModel(modelDetails);
    }
    public void updateModel(Map<String,String> details) {
        String model = details.get(Metrics.MODEL.name());
        machineSpecifications.setModelName(model);
    }
    public void updateDrive() throws Exception {
        Map<String, String> driveDetails = VBScriptExecutor.executeVBScript(FILE_PATH, Metrics.DRIVE.name());
        updateDrive(driveDetails);
    }
    // Drive entries are separated by "|"; the second comma-separated field of an entry is its size in bytes.
    public void updateDrive(Map<String,String> details) throws Exception {
        String drive = details.get(Metrics.DRIVE.name());
        String[] split = drive.split("\\|");
        String currentDrive=fetchCurrentDrive();
        // Matching is a substring test on the drive letter, and findAny takes any matching entry,
        // so if the letter appears in several entries which one is used is not fixed.
        Optional<String> any = Arrays.stream(split).filter(x -> x.contains(currentDrive)).findAny();
        if(!any.isPresent()){
            throw new Exception("Drive Details cannot be fetched");
        }
        String driveDetails = any.get();
        // An entry with no comma makes index 1 throw ArrayIndexOutOfBoundsException; the size is
        // converted from bytes and truncated to whole units as RAM is.
        String driveSpaceString=driveDetails.split(",")[1];
        long driveSpace = (long) UnitConverter.bytesToGigaBytes(Long.parseLong(driveSpaceString));
        machineSpecifications.setDriveSpace(driveSpace);
    }
    public void updateNIC() throws IOException {
        Map<String, String> nicDetails = VBScriptExecutor.executeVBScript(FILE_PATH, Metrics.NIC.name());
        updateNIC(nicDetails);
    }
    public void updateNIC(Map<String,String> details) {
        String nic = details.get(Metrics.NIC.name());
        // Expects at least "name,speed", so a value like "eth0,1000000000" stores eth0 as the name
        // and the converted, truncated speed as nic; a comma inside the name would shift the
        // fields.
        String[] nicSplit = nic.split(",");
        String networkName = nicSplit[0];
        String networkSpeed=nicSplit[1];
        long networkSpeedInGBPS =(long) UnitConverter.bytesToMegaBytes(Long.parseLong(networkSpeed));
        machineSpecifications.setNic(networkSpeedInGBPS);
        machineSpecifications.setNetworkName(networkName);
    }

    // Drive letter of the working directory's root, without ':' and '\'.
    private String fetchCurrentDrive() {
        // Paths.get("") resolves to the process working directory, so the drive follows where the
        // server was started: C:\app gives root C:\ and the result C, while a root such as / has
        // neither character and is returned unchanged.
        Path currentPath = Paths.get("").toAbsolutePath();
        Path rootPath = currentPath.getRoot();
        return rootPath.toString().replace("\\","").replace(":","");
    }

    public MachineSpecifications getMachineSpecifications() {
        return machineSpecifications;
    }
}
