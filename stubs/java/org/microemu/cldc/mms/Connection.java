/*
 * Stand-in for the phone's messaging service (JSR-205 MMS), which MicroEmulator lacks. Its
 * Connector opens org.microemu.cldc.<scheme>.Connection for a URL, so this class answers "mms:"
 * URLs. Each message sent is written into a folder of its own in the outbox, named by the system
 * property mms.outbox (default target/outbox): message.txt with the address, the subject and each
 * part's type, id and location, and each part's bytes in the file part<n>.
 */
package org.microemu.cldc.mms;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new Multipart();
    }

    public synchronized void send(Message message) throws IOException {
        Multipart mms = (Multipart) message;
        File outbox = new File(System.getProperty("mms.outbox", "target/outbox"));
        File folder = new File(outbox, String.valueOf(outbox.exists() ? outbox.list().length + 1 : 1));
        folder.mkdirs();
        PrintWriter text = new PrintWriter(new File(folder, "message.txt"), "UTF-8");
        text.println("address: " + mms.address);
        text.println("subject: " + mms.subject);
        for (int i = 0; i < mms.parts.size(); i++) {
            MessagePart part = mms.parts.get(i);
            text.println("part" + (i + 1) + ": type " + part.getMIMEType() + ", id " + part.getContentID()
                    + ", location " + part.getContentLocation());
            Files.write(new File(folder, "part" + (i + 1)).toPath(), part.getContent());
        }
        text.close();
    }

    public void close() {
    }

    private static final class Multipart implements MultipartMessage {
        private String address;
        private String subject;
        private final List<MessagePart> parts = new ArrayList<MessagePart>();

        public void setAddress(String address) {
            this.address = address;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public boolean addMessagePart(MessagePart part) {
            return parts.add(part);
        }
    }
}
