/*
 * Base class for library tests. Its @BeforeClass starts one RegistrationServer, used as both the
 * registration and the download server, and logs in; its @AfterClass stops the server. listFile
 * builds the path by appending "library." and the plug-in id to GUB.getLibDir().
 */
package gub;

import static gub.SwingHelper.startAndLogin;

import java.awt.Window;
import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.RegistrationServer;

/**
 * The start of the library tests: the program logged in as a demo account, with the registration
 * stand-in as its download server.
 */
public abstract class LibraryStandIn
{
    protected static RegistrationServer server;
    protected static Window launcher;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new RegistrationServer(0);
        launcher = startAndLogin("Kirk", server);
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    /** The plug-in's library list the client keeps once fetched. */
    protected static File listFile(String pluginId)
    {
        return new File(GUB.getLibDir() + "library." + pluginId);
    }
}
