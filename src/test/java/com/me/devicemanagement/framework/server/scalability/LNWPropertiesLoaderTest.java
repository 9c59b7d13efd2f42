package com.me.devicemanagement.framework.server.scalability;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.utils.PropertyUtils;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class LNWPropertiesLoaderTest {

    @Test
    void paramsAreMergedInOrderFileOrder() throws Exception {
        Path conf = Files.createTempDirectory("g2-lnw");
        Files.writeString(conf.resolve("property-order.props"),
                "lnw.property.order.10=lnw-params-late.props\nlnw.property.order.2=lnw-params-fw.props\nlnw.property.order.3=lnw-missing.props\nother.order.1=lnw-other.props\n");
        Files.writeString(conf.resolve("lnw-params-fw.props"), "g2.threads=4\ng2.batch=100\ng2.empty=\n");
        Files.writeString(conf.resolve("lnw-params-late.props"), "g2.batch=250\n");
        Files.writeString(conf.resolve("lnw-other.props"), "g2.other=1\n");
        String serverPath = PropertyUtils.serverPath;
        String orderFile = PropertyUtils.order_file;
        PropertyUtils.serverPath = conf.toString();
        PropertyUtils.order_file = conf.resolve("property-order.props").toString();
        try {
            // the params are read when the class is first used
            assertEquals("4", LNWPropertiesLoader.getLNWParam("g2.threads"));
        } finally {
            PropertyUtils.serverPath = serverPath;
            PropertyUtils.order_file = orderFile;
        }
        assertEquals("250", LNWPropertiesLoader.getLNWParam("g2.batch", "1"));
        assertEquals("null", LNWPropertiesLoader.getLNWParam("g2.other"));
        assertEquals("7", LNWPropertiesLoader.getLNWParam("g2.other", "7"));
        assertEquals("7", LNWPropertiesLoader.getLNWParam("g2.empty", "7"));
    }
}
