// Stand-in for the client's server, which is not part of this project. It serves the files of one
// folder: on hello it sends start.js as a page; on an event it sends <id>.js as a page and <id>.sms
// (four lines: number, text, tag, extra) as an SMS order; on a sound request, the file of that name.
// It prints every message it receives, one line each, and keeps them in received.
// Start: java -cp target/classes server.StandIn FOLDER [PORT]
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.zip.Deflater;

public final class StandIn implements Runnable {

    public static final List<String> received = new Vector<>();

    private final Socket socket;
    private final File folder;

    private StandIn(Socket socket, File folder) {
        this.socket = socket;
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        ServerSocket server = listen(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 4404);
        System.out.println("serving " + args[0] + " on port " + server.getLocalPort());
    }

    /** Accepts clients on loopback, each on its own thread. */
    public static ServerSocket listen(File folder, int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    new Thread(new StandIn(server.accept(), folder)).start();
                }
            } catch (IOException closed) {
            }
        });
        acceptor.start();
        return server;
    }

    public void run() {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                DataInputStream message = new DataInputStream(new ByteArrayInputStream(frame));
                int kind = message.readByte();
                String line;
                if (kind == 1) {
                    line = "hello " + message.readUTF() + " " + message.readUTF() + " " + message.readUTF() + " "
                        + message.readUTF() + " " + message.readUTF() + " " + message.readBoolean() + " "
                        + message.readBoolean() + " " + message.readBoolean();
                    sendPage(out, "start");
                } else if (kind == 2) {
                    int id = message.readInt();
                    line = "event " + id + " " + message.readUTF();
                    sendPage(out, String.valueOf(id));
                    sendSms(out, String.valueOf(id));
                } else if (kind == 3) {
                    String name = message.readUTF();
                    line = "sound " + name;
                    sendSound(out, name);
                } else {
                    line = "sms " + message.readUTF() + " " + message.readUTF() + " " + message.readBoolean() + " " + message.readUTF();
                }
                System.out.println(line);
                received.add(line);
            }
        } catch (IOException closed) {
            System.out.println("closed");
            received.add("closed");
        }
    }

    private static void send(DataOutputStream out, int kind, byte[] body) throws IOException {
        synchronized (out) {
            out.writeInt(body.length + 1);
            out.writeByte(kind);
            out.write(body);
            out.flush();
        }
    }

    /** A page: the script as one writeUTF string, compressed with DEFLATE. */
    private void sendPage(DataOutputStream out, String name) throws IOException {
        File file = new File(folder, name + ".js");
        if (!file.exists()) {
            return;
        }
        ByteArrayOutputStream script = new ByteArrayOutputStream();
        new DataOutputStream(script).writeUTF(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        deflater.setInput(script.toByteArray());
        deflater.finish();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            body.write(buffer, 0, deflater.deflate(buffer));
        }
        send(out, 1, body.toByteArray());
    }

    private void sendSms(DataOutputStream out, String name) throws IOException {
        File file = new File(folder, name + ".sms");
        if (!file.exists()) {
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream fields = new DataOutputStream(body);
        for (String field : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).subList(0, 4)) {
            fields.writeUTF(field);
        }
        send(out, 3, body.toByteArray());
    }

    private void sendSound(DataOutputStream out, String name) throws IOException {
        File file = new File(folder, name);
        if (!file.exists()) {
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream fields = new DataOutputStream(body);
        fields.writeUTF(name);
        fields.writeUTF(name.endsWith(".wav") ? "audio/x-wav" : "audio/midi");
        fields.writeInt(data.length);
        fields.write(data);
        send(out, 2, body.toByteArray());
    }
}
