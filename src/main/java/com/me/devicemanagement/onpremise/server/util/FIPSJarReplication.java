/*
 * Swaps the jars under lib/fips in the server home for the ones under tools/fips/lib, but only
 * when conf/customer-config.xml turns the step on. main runs the steps in a fixed order. First it
 * renames lib/fips to lib/fips_old, then it copies the new tree into a fresh lib/fips and repoints
 * the classpath entries in conf/wrapper.conf, and finally it removes fips_old. An exception from
 * the rename or the copy sends main to its catch, which renames fips_old back. Every path is built
 * from the canonical server.home property, and messages go to one file-backed logger that
 * initLogger sets up first.
 */
package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.sym.logging.LoggerUtil;
import com.me.devicemanagement.framework.utils.XMLUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FIPSJarReplication {
    /**
     * Shared by all methods. initLogger gives it a file handler and turns off parent handlers, so
     * records logged before that call still go to the parent handlers.
     */
    private static final Logger logger = Logger.getLogger(FIPSJarReplication.class.getName());

    public static void main(String[] args) throws Exception {
        String serverHome = getServerHome();
        // Must run before the steps log, so their messages land in logs/fipsjarsupdation*.log. If
        // server.home is unset, new File(null) throws NullPointerException in getServerHome, and
        // main stops before touching any folder.
        initLogger(serverHome);
        // Existing folder name
        String existingFolderName = serverHome + File.separator + "lib" + File.separator + "fips";
        // New folder name
        String renamedFolderName = serverHome + File.separator + "lib" + File.separator + "fips_old";
        try {
            // When the flag is off or customer-config.xml cannot be read, isFIPSEnabled returns
            // false and main returns without changing lib.
            if(isFIPSEnabled()) {
                // Renaming first frees the lib/fips path so copyFiles can create it anew, and the
                // old jars stay in fips_old until the copy has finished.
                renameFolder(existingFolderName,renamedFolderName);
                logger.log(Level.INFO, "Folder renamed successfully.");

                copyFiles();
                logger.log(Level.INFO, "Files placed successfully.");

                // deleteFolder logs its own failures and never throws, so a leftover fips_old does
                // not trigger the rollback, and the success line is logged either way.
                deleteFolder();
                logger.log(Level.INFO, "Renamed folder deleted successfully.");
            }
        } catch (Exception e) {
            // Reached from renameFolder and from copyFiles, which rethrow. updateWrapperClasspath
            // and deleteFolder swallow their own errors and never land here.
            logger.log(Level.SEVERE, "An error occurred: ", e);
            // If the first rename was the step that failed, fips_old does not exist, so this call
            // throws and main ends with that exception.
            renameFolder(renamedFolderName, existingFolderName);
            logger.log(Level.INFO, "Folder name reverted to original.");
        }
    }

    /**
     * Renames only when both canonical paths start with the server home; otherwise it just logs.
     * Failures, including a missing source folder, are logged and rethrown.
     */
    public static void renameFolder(String oldName, String newName) throws Exception {
        try {
            File oldFolder = new File(oldName);
            File newFolder = new File(newName);
            // getCanonicalPath resolves .. segments and links before the string prefix test, and
            // getServerHome is canonical too, so both sides compare in the same form. If either
            // path fails the test, the method logs and returns normally without renaming.
            if(oldFolder.getCanonicalPath().startsWith(getServerHome()) && newFolder.getCanonicalPath().startsWith(getServerHome())) {
                if (!oldFolder.exists()) {
                    throw new RuntimeException("The folder " + oldName + " does not exist.");
                }

                // File.renameTo reports failure by returning false rather than throwing, so the
                // result is turned into an exception here.
                if (!oldFolder.renameTo(newFolder)) {
                    throw new RuntimeException("Failed to rename folder from " + oldName + " to " + newName);
                }
            }
            else {
                logger.log(Level.INFO, "Path traversal vulnerability found ");
            }
        }catch(Exception e){
            logger.log(Level.INFO, "Exception occurred in renaming the folder " ,e);
            // Rethrown after logging so that main can run its rollback.
            throw e;
        }
    }

    /**
     * Rebuilds the lib/fips_old path itself and deletes only the folder's direct children. A child
     * that is a non-empty directory makes folder.delete return false, and that failure, like a
     * missing folder, is logged here and not passed to the caller.
     */
    public static void deleteFolder() {
        try{
            String serverHome = getServerHome();
            String renamedFolderName = serverHome + File.separator + "lib" + File.separator + "fips_old";
            File folder = new File(renamedFolderName);
            if (!folder.exists()) {
                throw new RuntimeException("The folder " + folder.getName() + " does not exist.");
            }

            // Delete all files in the folder
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }

            // Delete the folder itself
            if (!folder.delete()) {
                throw new RuntimeException("Failed to delete the folder " + folder.getName());
            }
        }catch (Exception e){
            logger.log(Level.INFO, "Exception in deleting the folder ",e);
        }
    }

    /**
     * Any failure is logged and rethrown as RuntimeException, which is what lets main roll back.
     */
    public static void copyFiles() {
        try {
            String serverHome = getServerHome();
            String sourceFolder = serverHome + File.separator + "tools" + File.separator + "fips" + File.separator + "lib";
            String destinationFolder = serverHome + File.separator + "lib" + File.separator + "fips";

            Path sourcePath = Paths.get(sourceFolder);
            Path destinationPath = Paths.get(destinationFolder);

            // Files.walk yields the start folder first and each directory before its entries, so
            // parents exist before their files are copied. For the start folder, relativize gives
            // an empty path, so the first copy creates lib/fips itself as an empty directory.
            Files.walk(sourcePath).forEach(source -> {
                try {
                    Path destination = destinationPath.resolve(sourcePath.relativize(source));
                    // An existing destination throws FileAlreadyExistsException; a failed entry
                    // is logged and stops the copy.
                    java.nio.file.Files.copy(source, destination);
                } catch (IOException e) {
                    logger.log(Level.INFO, "Exception occurred in copying files " + e.getMessage());
                    // A lambda passed to forEach cannot throw a checked exception, so the
                    // IOException is wrapped. It ends the walk and reaches the outer catch.
                    throw new UncheckedIOException(e);
                }
            });
            logger.log(Level.INFO, "Files copied successfully!");
            // Runs only after every entry was copied. Its own errors are logged inside it and do
            // not make copyFiles fail.
            updateWrapperClasspath();
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in copying the files ", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Scans every configuration element under the root. The first one whose name is
     * fips.file.changes.configured and whose value is true, both compared ignoring case, returns
     * true. Otherwise the result is false, and so is a missing file or a parse error, which is
     * logged as a warning.
     */
    private static Boolean isFIPSEnabled() throws Exception{
        String fileURL = getServerHome() + File.separator + "conf" + File.separator + "customer-config.xml";
        try {
            File file = new File(fileURL);
            if (!file.exists()) {
                throw new FileNotFoundException("File: " + fileURL + "doesnt exists");
            }
            DocumentBuilder docBuilder = XMLUtils.getDocumentBuilderInstance();
            Document doc = docBuilder.parse(file);
            Element root = doc.getDocumentElement();
            NodeList connList = root.getElementsByTagName("configuration");
            int length = connList.getLength();
            for (int i = 0; i < length; i++) {
                Element connectorEl = (Element) connList.item(i);
                String name = connectorEl.getAttribute("name");
                if (name != null && (name.equalsIgnoreCase("fips.file.changes.configured"))) {
                    // DOM getAttribute returns an empty string for a missing attribute, so an
                    // element without a value counts as false instead of throwing.
                    if (connectorEl.getAttribute("value").equalsIgnoreCase("true")) {
                        logger.log(Level.INFO, "isFIPSEnabled():  : true ");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "caught exception in isFIPSEnabled(): ", e);
        }
        return false;
    }

    /**
     * mkdir creates only the last folder level. Failures are logged, not thrown, so main carries
     * on without the file handler.
     */
    public static void initLogger(String serverHome) {
        try {
            String logFileLocation = serverHome + File.separator + "logs";
            File logfolder = new File(logFileLocation);
            if (!logfolder.exists()) {
                logfolder.mkdir();
            }
            logger.setUseParentHandlers(false);
            String FIPS_JARS_UPDATION_LOG = "logs" + File.separator + "fipsjarsupdation%g.log";
            String logFileName = serverHome+File.separator+FIPS_JARS_UPDATION_LOG;
            // %g becomes the generation number 0 to 4, each file holds up to 5 * 1024 * 1024 =
            // 5,242,880 bytes, and append=true keeps entries from earlier runs.
            FileHandler hand = new FileHandler(logFileName, 5 * 1024 * 1024, 5, true);
            SimpleFormatter formatterr = new SimpleFormatter() {
                private Date dat = new Date();
                private static final String FORMAT = "{0,date} {0,time}";
                private MessageFormat formatter;

                private Object args[] = new Object[1];

                private String lineSeparator = System.getProperty("line.separator");

                // synchronized because the Date, the args array and the MessageFormat are reused
                // across calls. When uniformlogformatter.enable is true, LoggerUtil formats the
                // record. Otherwise the line is date and time, then [logger name] and [level] each
                // preceded by two spaces, then ": " and the message, with any stack trace appended
                // directly after it.
                public synchronized String format(LogRecord record) {
                    String enableUniformLogFormatter = System.getProperty("uniformlogformatter.enable", "false");
                    if(enableUniformLogFormatter.equalsIgnoreCase("true")) {
                        String message = formatMessage(record);
                        return LoggerUtil.defaultLogFormatter(record, message);
                    } else {
                        StringBuffer sb = new StringBuffer();
                        dat.setTime(record.getMillis());
                        args[0] = dat;
                        StringBuffer text = new StringBuffer();
                        if(formatter == null) {
                            formatter = new MessageFormat(FORMAT);
                        }
                        formatter.format(args, text, null);
                        sb.append(text);
                        sb.append(" ");
                        sb.append(" [");
                        sb.append(record.getLoggerName());
                        sb.append("] ");
                        String message = formatMessage(record);
                        sb.append(" [");
                        sb.append(record.getLevel().getLocalizedName());
                        sb.append("] ");
                        sb.append(": ");
                        sb.append(message);
                        if(record.getThrown() != null) {
                            try {
                                StringWriter sw = new StringWriter();
                                PrintWriter pw = new PrintWriter(sw);
                                (record.getThrown()).printStackTrace(pw);
                                pw.close();
                                sb.append(sw.toString());
                            } catch(Exception e) {
                            }
                        }

                        sb.append(lineSeparator);
                        return(sb.toString());
                    }

                }
            };
            hand.setFormatter(formatterr);
            logger.addHandler(hand);
        } catch (Exception e) {
            logger.log(Level.INFO,"Exception in initiating the log ",e);
        }
    }

    /**
     * Writes wrapper.conf line by line into wrapper.conf.tmp and then swaps the temp file in. On
     * wrapper.java.classpath lines, fips/ plus one of three versioned jar names becomes fips/ plus
     * the unversioned name, and the else-if chain applies at most one replacement per line. Errors
     * are logged, not rethrown.
     */
    public static void updateWrapperClasspath() {
        try {
            String serverHome = getServerHome();
            String wrapperConfPath = serverHome + File.separator + "conf" + File.separator + "wrapper.conf";
            File file = new File(wrapperConfPath);
            File tempFile = new File(wrapperConfPath+".tmp");

            BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
            BufferedReader reader = new BufferedReader(new FileReader(file));

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("wrapper.java.classpath")) {
                    // The test looks for the bare jar name but the replacement needs the fips/
                    // prefix, so a line naming the jar under another folder is written unchanged.
                    if (line.contains("bc-fips-1.0.2.3.jar")) {
                        writer.write(line.replace("fips/bc-fips-1.0.2.3.jar", "fips/bc-fips.jar"));
                        writer.newLine();
                    } else if(line.contains("bcpkix-fips-1.0.7.jar")) {
                        writer.write(line.replace("fips/bcpkix-fips-1.0.7.jar", "fips/bcpkix-fips.jar"));
                        writer.newLine();
                    } else if(line.contains("bctls-fips-1.0.14.jar")) {
                        writer.write(line.replace("fips/bctls-fips-1.0.14.jar", "fips/bctls-fips.jar"));
                        writer.newLine();
                    } else {
                        writer.write(line);
                        writer.newLine();
                    }
                }else {
                    writer.write(line);
                    writer.newLine();
                }
            }

            reader.close();
            writer.close();
            if(tempFile.exists()){
                // If the delete fails, wrapper.conf stays as it was and the .tmp file is left
                // beside it.
                if(file.delete()){
                    tempFile.renameTo(file);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "IOException while changing the to a file:", e);
        }
    }

    private static String getServerHome() throws Exception {
        // The canonical form is what renameFolder's prefix test relies on.
        return (new File(System.getProperty("server.home"))).getCanonicalPath();
    }
}
