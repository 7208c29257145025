/*
 * Tests AdversionControl.GetVersion end to end against a local HTTP server, which is started once
 * for the class from a switches file and reached through the system property adversion.host. ask
 * blocks until one of the two callbacks fires. Each test then checks the reply and the singleton's
 * ad switch. The switch persists across tests, so each test sets it first.
 */
package com.quatenex.ad.librarydemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import versioncontrol.VersionControlServer;

public class AdversionControlTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port; the switches path is relative, so the tests must run from
        // the project root.
        server = VersionControlServer.start(0, Path.of("stubs/versioncontrol/switches.properties"));
        System.setProperty("adversion.host", "127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("adversion.host");
        server.stop(0);
    }

    /** Asks for the switch and waits for the callback: the reply, or "error: " and the error. */
    private static String ask(String game, String channel, String version) throws InterruptedException {
        CountDownLatch called = new CountDownLatch(1);
        // The callback may run on another thread; the one-slot array lets it hand back its value,
        // and await makes that write visible here.
        String[] result = new String[1];
        AdversionControl.GetVersion(game, channel, version, new AdversionControl.AdversionControlListener() {
            @Override
            public void onGetVersionControlInfo(String data) {
                result[0] = data;
                called.countDown();
            }

            @Override
            public void onGetVersionControlInfoError(String error) {
                result[0] = "error: " + error;
                called.countDown();
            }
        });
        // A bounded wait, so a lost callback fails the test instead of hanging it.
        assertTrue("no callback", called.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void replySetsTheSwitchAndComesBackDecoded() throws Exception {
        // Set to true first, so that false afterwards proves the reply turned the switch off.
        AdversionControl.Instance().setIsAdOn(true);
        assertTrue(ask("4116", "official", "1.0").contains("\"switch\":\"false\""));
        assertFalse(AdversionControl.Instance().getIsAdOn());

        String reply = ask("4116", URLEncoder.encode("应用商店", StandardCharsets.UTF_8), "1.0");
        assertTrue(reply, reply.contains("\"channel\":\"应用商店\""));
        assertTrue(AdversionControl.Instance().getIsAdOn());
    }

    @Test
    public void unknownEntryReportsAnErrorAndKeepsTheSwitch() throws Exception {
        AdversionControl.Instance().setIsAdOn(false);
        // Version 9.9 has no entry, so the server answers with error 1 and the client reports this
        // message.
        assertEquals("error: 服务器未包含对应配置", ask("4116", "official", "9.9"));
        assertFalse(AdversionControl.Instance().getIsAdOn());
    }

    @Test
    public void noServerReportsAnErrorAndKeepsTheSwitch() throws Exception {
        int closedPort;
        // The port is bound and then released, so nothing listens there and the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String host = System.getProperty("adversion.host");
        System.setProperty("adversion.host", "127.0.0.1:" + closedPort);
        try {
            AdversionControl.Instance().setIsAdOn(true);
            assertTrue(ask("4116", "official", "1.0").startsWith("error: "));
            assertTrue(AdversionControl.Instance().getIsAdOn());
        } finally {
            // Put back in finally, so the other tests still reach the server.
            System.setProperty("adversion.host", host);
        }
    }
}
