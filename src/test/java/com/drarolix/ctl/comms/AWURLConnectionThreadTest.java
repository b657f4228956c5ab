/*
 * Runs AWURLConnectionThread against a local HTTP server and checks the replies, reply files and
 * error codes that the engine sees. The server records each request as method, path, X-Game header
 * and body. It answers 404, 500 or 200 according to the path, with a body that names the path.
 * Every request follows one order: createRequest, addRequestProperty, sendRequest, and then a join
 * on the thread before any result is read.
 */
package com.drarolix.ctl.comms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The engine's HTTP requests against a server on this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
public class AWURLConnectionThreadTest
{
   private HttpServer server;
   /**
    * Filled on the server's thread and read only after the join; the tests check its first entry.
    */
   private final List<String> received = new ArrayList<>();

   @Before
   public void startServer() throws Exception
   {
      // Port 0 lets the system pick a free port, which url() reads back.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", exchange -> {
         String path = exchange.getRequestURI().getPath();
         received.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("X-Game")
               + " " + new String(exchange.getRequestBody().readAllBytes()));
         // The status is chosen by path, so each error branch can be reached on purpose.
         int code = path.equals("/missing") ? 404 : path.equals("/broken") ? 500 : 200;
         byte[] body = ("reply to " + path).getBytes();
         // The exact body length is sent, so the reply has a fixed length.
         exchange.sendResponseHeaders(code, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      server.start();
   }

   @After
   public void stopServer()
   {
      server.stop(0);
   }

   private String url(String path)
   {
      return "http://127.0.0.1:" + server.getAddress().getPort() + path;
   }

   /** As the engine drives it: create, send, wait for the thread. */
   private static AWURLConnectionThread request(String url, String type, byte[] data, String file) throws Exception
   {
      AWURLConnectionThread thread = new AWURLConnectionThread();
      assertTrue(thread.createRequest(url, type, data, file));
      assertTrue(thread.addRequestProperty("X-Game", "WordSearch"));
      assertTrue(thread.sendRequest());
      // The join has a ten-second limit, so a hung request fails the assertions instead of
      // blocking the run.
      thread.join(10000);
      return thread;
   }

   @Test
   public void getRepliesIntoTheBuffer() throws Exception
   {
      AWURLConnectionThread thread = request(url("/words"), "GET", null, null);
      assertEquals(0, thread.getError());
      assertArrayEquals("reply to /words".getBytes(), thread.getReplyData());
      // A GET sends no body, so the record ends with an empty string after the last space.
      assertEquals("GET /words WordSearch ", received.get(0));
   }

   @Test
   public void postSendsTheDataAndTheReplyGoesToAFile() throws Exception
   {
      File file = File.createTempFile("reply", ".txt");
      AWURLConnectionThread thread = request(url("/scores"), "POST", "score=42".getBytes(), file.getPath());
      assertEquals(0, thread.getError());
      assertEquals("POST /scores WordSearch score=42", received.get(0));
      assertEquals("reply to /scores", new String(Files.readAllBytes(file.toPath())));
      // When a file is given, the reply goes only to the file and the buffer stays null.
      assertNull(thread.getReplyData());
   }

   @Test
   public void failuresGiveTheirCodes() throws Exception
   {
      // Each failure gets its own code: the 404 reply gives 7 and the 500 reply gives 4.
      assertEquals(7, request(url("/missing"), "GET", null, null).getError());
      assertEquals(4, request(url("/broken"), "GET", null, null).getError());
      int closedPort;
      // The socket is closed when the try ends, which leaves a port with no listener, so the
      // connection is refused.
      try (ServerSocket socket = new ServerSocket(0))
      {
         closedPort = socket.getLocalPort();
      }
      AWURLConnectionThread refused = request("http://127.0.0.1:" + closedPort + "/", "GET", null, null);
      assertEquals(14, refused.getError());
      assertTrue(refused.getErrorString() != null);
   }

   @Test
   public void badUrlIsRefusedBeforeSending()
   {
      AWURLConnectionThread thread = new AWURLConnectionThread();
      // A malformed URL fails at createRequest; sending then fails too, and the error reads 2.
      assertFalse(thread.createRequest("no url", "GET", null, null));
      assertFalse(thread.sendRequest());
      assertEquals(2, thread.getError());
   }

   @Test
   public void readingOnTheMainThreadIsRefused()
   {
      AWURLConnectionThread thread = new AWURLConnectionThread();
      assertTrue(thread.createRequest(url("/words"), "GET", null, null));
      // Calling run directly on the test thread, the main thread under Robolectric, is refused
      // with code 8 before any request reaches the server.
      thread.run();
      assertEquals(8, thread.getError());
      assertTrue(received.isEmpty());
   }
}
