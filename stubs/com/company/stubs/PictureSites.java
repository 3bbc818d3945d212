/*
 * STAND-IN, not the real sites: a small replacement for picsum.photos and wallhaven.cc (with
 * th.wallhaven.cc and w.wallhaven.cc) for machines without the internet. Every picture and page is
 * made anew per request.
 *
 * It listens on https.proxyHost:https.proxyPort as an HTTPS proxy. It answers CONNECT, then serves as
 * the named site itself over TLS, with a self-signed key that keytool makes into the file named by
 * javax.net.ssl.trustStore (password javax.net.ssl.trustStorePassword). A JVM given those four flags
 * reaches it through the library's own URLs.
 *
 * main: starts it, then runs the main class named by the first argument with the others, or serves
 * until stopped when there is none.
 */
package com.company.stubs;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class PictureSites
{
	private static final Random RANDOM = new Random();
	private static ServerSocket server;

	public static void main(String[] args) throws Exception
	{
		start();
		if (args.length == 0)
			Thread.sleep(Long.MAX_VALUE);
		else
			Class.forName(args[0]).getMethod("main", String[].class)
			     .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	/**
	 * Starts serving once per JVM, making the key store first where it is missing.
	 */
	public static synchronized void start() throws Exception
	{
		if (server != null)
			return;
		Path store = Path.of(System.getProperty("javax.net.ssl.trustStore"));
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		if (Files.notExists(store)) {
			Files.createDirectories(store.toAbsolutePath().getParent());
			Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "sites", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=picsum.photos",
					"-ext", "SAN=dns:picsum.photos,dns:wallhaven.cc,dns:th.wallhaven.cc,dns:w.wallhaven.cc",
					"-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", new String(password))
					.inheritIO().start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool could not make " + store);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(store.toFile(), password), password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		server = new ServerSocket(Integer.getInteger("https.proxyPort"), 50,
		                          InetAddress.getByName(System.getProperty("https.proxyHost")));
		daemon(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					daemon(() -> serve(client, tls));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void daemon(Runnable runnable)
	{
		Thread thread = new Thread(runnable, "picture-sites");
		thread.setDaemon(true);
		thread.start();
	}

	private static void serve(Socket client, SSLContext tls)
	{
		try (client) {
			// "CONNECT th.wallhaven.cc:443 HTTP/1.1"
			String host = readHead(client.getInputStream()).split(" ")[1].split(":")[0];
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			try (SSLSocket site = (SSLSocket) tls.getSocketFactory().createSocket(client, host, client.getPort(), true)) {
				site.setUseClientMode(false);
				// "GET /random/ HTTP/1.1"
				String path = readHead(site.getInputStream()).split(" ")[1];
				answer(site.getOutputStream(), host, path);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void answer(OutputStream out, String host, String path) throws IOException
	{
		String[] parts = path.split("/");
		if (host.equals("picsum.photos") && parts.length == 3)
			send(out, "200 OK", "image/jpeg", picture(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
		else if (host.equals("wallhaven.cc") && path.startsWith("/random"))
			send(out, "200 OK", "text/html; charset=utf-8", randomPage().getBytes(StandardCharsets.UTF_8));
		else if (host.equals("th.wallhaven.cc"))
			send(out, "200 OK", "image/jpeg", picture(300, 200));
		else if (host.equals("w.wallhaven.cc") && path.startsWith("/full/"))
			send(out, "200 OK", "image/jpeg", picture(1200, 800));
		else
			send(out, "404 Not Found", "text/plain", ("No " + host + path).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(OutputStream out, String status, String type, byte[] body) throws IOException
	{
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
		           + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	/**
	 * A page of 24 thumbnails with new ids, each a figure that carries the thumbnail's size and an
	 * img whose data-src is the thumbnail link.
	 */
	private static String randomPage()
	{
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body><section class=\"thumb-listing-page\"><ul>\n");
		for (int i = 0; i < 24; i++) {
			String id = id();
			page.append("<li><figure class=\"thumb\" data-wallpaper-id=\"").append(id)
			    .append("\" style=\"width:300px;height:200px\"><img alt=\"loading\" class=\"lazyload\" data-src=\"https://th.wallhaven.cc/small/")
			    .append(id, 0, 2).append('/').append(id).append(".jpg\" src=\"\"></figure></li>\n");
		}
		return page.append("</ul></section></body></html>\n").toString();
	}

	private static String id()
	{
		String letters = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++)
			id.append(letters.charAt(RANDOM.nextInt(letters.length())));
		return id.toString();
	}

	/**
	 * A JPEG of width x height that runs from one random colour at the top to another at the bottom.
	 */
	private static byte[] picture(int width, int height) throws IOException
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setPaint(new GradientPaint(0, 0, new Color(RANDOM.nextInt(0x1000000)),
		                                    0, height, new Color(RANDOM.nextInt(0x1000000))));
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	/**
	 * Reads a request's head byte by byte, so nothing after it is taken, and gives its first line.
	 */
	private static String readHead(InputStream in) throws IOException
	{
		StringBuilder head = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && !head.toString().endsWith("\r\n\r"))
			head.append((char) c);
		return head.toString().split("\r\n")[0];
	}
}
