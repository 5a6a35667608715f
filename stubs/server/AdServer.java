// Stand-in for the ad server (ad services are not rebuilt); mediator.example and adserver.example both reach this port.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Answers each ad request ("ad", uid) with a PNG still it draws (kind 0), and hands mediator
 * queries to the mediator.
 */
public class AdServer implements Runnable {

    public final ServerSocket serverSocket;
    public final MediatorServer mediator = new MediatorServer();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final AtomicInteger openConnections = new AtomicInteger();

    public AdServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public static AdServer start(int port) throws IOException {
        AdServer server = new AdServer(port);
        daemon(server);
        return server;
    }

    public static void main(String[] args) throws IOException {
        new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8022).run();
    }

    static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        try {
            while (true) {
                final Socket socket = serverSocket.accept();
                openConnections.incrementAndGet();
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            }
        } catch (IOException closed) {
            // close() ends the server
        }
    }

    void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            while (true) {
                String name = in.readUTF();
                if (name.equals(MediatorServer.NAME)) {
                    mediator.answer(in, out);
                } else if (name.equals("ad")) {
                    requests.add(in.readUTF());
                    byte[] image = png();
                    out.writeInt(0);
                    out.writeInt(image.length);
                    out.write(image);
                } else {
                    return;
                }
                out.flush();
            }
        } catch (IOException closed) {
            // the client went away
        } finally {
            openConnections.decrementAndGet();
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    /** A 320x50 banner: one solid shape on a background, the colours telling the frames apart. */
    public static BufferedImage banner(Color background, Color shape) {
        BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(background);
        graphics.fillRect(0, 0, 320, 50);
        graphics.setColor(shape);
        graphics.fillOval(135, 5, 50, 40);
        graphics.dispose();
        return image;
    }

    public static byte[] png() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(banner(Color.ORANGE, Color.BLUE), "png", bytes);
        return bytes.toByteArray();
    }
}
