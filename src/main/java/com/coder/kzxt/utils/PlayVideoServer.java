/*
 * Runs a small HTTP server on the loopback address so a player can stream local files by URL, with
 * byte ranges, and stream network videos through an on-disk cache. The server socket is shared by
 * all instances, and the static URL builder starts it on demand. An accept thread passes each
 * connection to the shared thread pool. There the request is parsed and either the file is served
 * or the request is handed to a per-address cache.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.net.Uri;

import com.baidu.cloud.videocache.Config;
import com.baidu.cloud.videocache.HttpProxyCache;
import com.baidu.cloud.videocache.ProxyCacheException;
import com.baidu.cloud.videocache.ProxyCacheFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 本机的 HTTP 服务：让播放器通过 http://127.0.0.1 地址读取已下载到本地的文件（支持 Range）
 */
public class PlayVideoServer {

	private static ServerSocket serverSocket;
	/** 网络视频的缓存，每个地址一个 */
	private static final Map<String, HttpProxyCache> caches = new HashMap<String, HttpProxyCache>();
	private static Config cacheConfig;

	public PlayVideoServer(Context context) {
	}

	/** 启动服务，已在运行时不重复启动 */
	public void start() throws IOException {
		synchronized (PlayVideoServer.class) {
			if (serverSocket != null && !serverSocket.isClosed()) {
				return;
			}
			serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
			final ServerSocket server = serverSocket;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Each connection is served on the pool, so a long transfer does not hold up
					// new connections. The loop ends once accept throws, as it does after the
					// socket is closed.
					while (!server.isClosed()) {
						try {
							final Socket socket = server.accept();
							Constants.exec.execute(new Runnable() {
								@Override
								public void run() {
									serve(socket);
								}
							});
						} catch (IOException e) {
							return;
						}
					}
				}
			}, "PlayVideoServer");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/** 本地文件对应的播放地址（服务未启动时先启动）；网络地址经本机缓存播放 */
	public static String getUrl(String path) {
		// Null or empty paths, and any failure to start, return the input unchanged.
		if (path == null || path.length() == 0) {
			return path;
		}
		try {
			new PlayVideoServer(null).start();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		}
		if (path.startsWith("http")) {
			return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + Uri.encode(path);
		}
		return "http://127.0.0.1:" + serverSocket.getLocalPort() + Uri.encode(path, "/");
	}

	private static void serve(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String requestLine = reader.readLine();
			String range = null;
			String line;
			while ((line = reader.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase(Locale.US).startsWith("range:")) {
					range = line.substring(6).trim();
				}
			}
			OutputStream out = socket.getOutputStream();
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			// The request line is the method, path and version separated by spaces. A decoded path
			// starting with /http goes to the cache with its leading slash removed.
			if (parts.length > 1 && Uri.decode(parts[1]).startsWith("/http")) {
				serveCached(Uri.decode(parts[1]).substring(1), range, out);
				return;
			}
			File file = parts.length > 1 ? new File(Uri.decode(parts[1])) : null;
			if (file == null || !file.isFile()) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
				out.flush();
				return;
			}
			long length = file.length();
			long start = 0;
			long end = length - 1;
			boolean partial = false;
			// Three forms are handled. bytes=100-199 serves bytes 100 through 199, bytes=100-
			// serves from 100 to the end, and bytes=-500 serves the last 500 bytes. The end is
			// capped at the last byte, and an unparsable number falls back to a full 200 response.
			if (range != null && range.startsWith("bytes=")) {
				String[] se = range.substring(6).split("-", 2);
				try {
					if (se[0].length() > 0) {
						start = Long.parseLong(se[0].trim());
						if (se.length > 1 && se[1].trim().length() > 0) {
							end = Math.min(end, Long.parseLong(se[1].trim()));
						}
					} else if (se.length > 1) {
						start = Math.max(0, length - Long.parseLong(se[1].trim()));
					}
					partial = true;
				} catch (NumberFormatException e) {
					start = 0;
				}
			}
			// A start past the end, such as bytes=5000- on a 1000-byte file, gets 416 with the
			// total size. An empty file skips this check and gets a zero-length body.
			if (start > end && length > 0) {
				out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
						+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
				out.flush();
				return;
			}
			long count = length == 0 ? 0 : end - start + 1;
			StringBuilder header = new StringBuilder();
			header.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
			header.append("Content-Type: ").append(contentType(file.getName())).append("\r\n");
			header.append("Accept-Ranges: bytes\r\n");
			header.append("Content-Length: ").append(count).append("\r\n");
			if (partial) {
				header.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
			}
			header.append("Connection: close\r\n\r\n");
			out.write(header.toString().getBytes("UTF-8"));
			if (!"HEAD".equals(parts[0])) {
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				try {
					raf.seek(start);
					byte[] buffer = new byte[8192];
					while (count > 0) {
						// Each read is capped by the bytes still owed, so the body never exceeds
						// Content-Length. An early end of file stops the copy short.
						int n = raf.read(buffer, 0, (int) Math.min(buffer.length, count));
						if (n < 0) {
							break;
						}
						out.write(buffer, 0, n);
						count -= n;
					}
				} finally {
					raf.close();
				}
			}
			out.flush();
		} catch (IOException e) {
			// 播放器中途断开连接
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 网络视频：已缓存的部分从缓存文件读，其余边下载边缓存（应用缓存目录下 video，最多 500M） */
	private static void serveCached(String url, String range, OutputStream out) throws IOException {
		long start = 0;
		if (range != null && range.startsWith("bytes=")) {
			try {
				start = Long.parseLong(range.substring(6).split("-")[0].trim());
			} catch (NumberFormatException e) {
				start = 0;
			}
		}
		try {
			HttpProxyCache cache;
			synchronized (caches) {
				if (cacheConfig == null) {
					// The cache settings are made once, with a 500 MB limit under the app cache
					// folder. Creating and looking up caches under one lock stops two requests for
					// the same address from building two caches.
					cacheConfig = new Config(new File(UILApplication.getInstance().getCacheDir(), "video"), 500L * 1024 * 1024, null);
				}
				cache = caches.get(url);
				if (cache == null) {
					cache = ProxyCacheFactory.createProxyCache(url, cacheConfig);
					caches.put(url, cache);
				}
			}
			cache.processRequest(start, range != null, out);
		} catch (ProxyCacheException e) {
			out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
		}
		out.flush();
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase(Locale.US);
		if (lower.endsWith(".m3u8")) {
			return "application/vnd.apple.mpegurl";
		} else if (lower.endsWith(".ts")) {
			return "video/mp2t";
		} else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (lower.endsWith(".png")) {
			return "image/png";
		}
		// Other extensions, or no extension, are served as MP4 video.
		return "video/mp4";
	}
}
