import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.RapCodec;
import unnamed.RapObject;

/**
 * Writes the jar resources /rsrc and /app.ser in the encoding AppConfig reads, from the text
 * sources rsrc.txt and app.txt beside this file.
 * Usage: java -cp target/classes:DIR ResourceWriter src/main/config src/main/resources
 */
public class ResourceWriter {
    private static final String MENU = "com.valrivel.client.framework.model.menu.";

    public static void main(String[] args) throws IOException {
        write(new File(args[1], "rsrc"), rsrc(lines(new File(args[0], "rsrc.txt"))));
        write(new File(args[1], "app.ser"), app(lines(new File(args[0], "app.txt"))));
    }

    /**
     * Lines "constant N text", "image N path", "row N text" (the default platform row) and
     * "font N value" (its companion row). Unlisted constants are empty, unlisted images img/N.png.
     */
    private static byte[] rsrc(Vector lines) {
        String[] constants = new String[105];
        String[] images = new String[43];
        Hashtable row = new Hashtable();
        Hashtable fonts = new Hashtable();
        for (int i = 0; i < lines.size(); i++) {
            String[] f = ((String) lines.elementAt(i)).split(" ", 3);
            int n = Integer.parseInt(f[1]);
            String value = f.length > 2 ? f[2] : "";
            if (f[0].equals("constant")) constants[n] = value;
            else if (f[0].equals("image")) images[n] = value;
            else if (f[0].equals("row")) row.put(new Integer(n), value);
            else if (f[0].equals("font")) fonts.put(new Integer(n), value);
        }
        row.put(new Integer(0), "default");
        RapCodec codec = new RapCodec(null, true);
        for (int i = 0; i < 105; i++) codec.writeString(constants[i] == null ? "" : constants[i]);
        for (int i = 0; i < 7; i++) {
            codec.writeInt(0);
            codec.writeInt(0);
            codec.writeString("");
        }
        for (int i = 0; i < 43; i++) {
            codec.writeInt(0);
            codec.writeString(images[i] == null ? "img/" + i + ".png" : images[i]);
        }
        codec.writeInt(0);
        codec.writeInt(1);
        codec.writeObject(toArray(row), null);
        codec.writeObject(toArray(fonts), null);
        byte[] body = codec.toBytes();
        byte[] all = new byte[body.length + 1];
        all[0] = 'Y';
        System.arraycopy(body, 0, all, 1, body.length);
        return all;
    }

    private static Object[] toArray(Hashtable slots) {
        int size = 0;
        for (java.util.Enumeration e = slots.keys(); e.hasMoreElements();) size = Math.max(size, ((Integer) e.nextElement()).intValue() + 1);
        Object[] a = new Object[size];
        for (int i = 0; i < size; i++) a[i] = slots.get(new Integer(i));
        return a;
    }

    /**
     * "menu NAME" starts a ScreenCommands; then "label TEXT", "action METHOD" and entries "item",
     * "left" or "back" followed by key=value pairs split by " | " (l label, t type, c code,
     * d data, a action, m payload method, g guard, p promoted, s separator after).
     */
    private static byte[] app(Vector lines) {
        RapObject table = new RapObject(1);
        RapObject menu = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int space = line.indexOf(' ');
            String key = line.substring(0, space);
            String value = line.substring(space + 1);
            if (key.equals("menu")) table.put(value, menu = new RapObject(MENU + "ScreenCommands"));
            else if (key.equals("label")) menu.put("l", value);
            else if (key.equals("action")) menu.put("a", value);
            else if (key.equals("back")) menu.put("b", item(value));
            else {
                String slot = key.equals("left") ? "x" : "i";
                if (menu.get(slot) == null) menu.put(slot, new Vector());
                ((Vector) menu.get(slot)).addElement(item(value));
            }
        }
        RapCodec codec = new RapCodec(null, true);
        codec.writeObject(table, null);
        return codec.toBytes();
    }

    private static RapObject item(String pairs) {
        RapObject item = new RapObject(MENU + "MenuItem");
        String[] f = pairs.split(" \\| ");
        for (int i = 0; i < f.length; i++) {
            String k = f[i].substring(0, f[i].indexOf('='));
            String v = f[i].substring(k.length() + 1);
            if (k.equals("t") || k.equals("c") || (k.equals("d") && v.matches("-?[0-9]+"))) item.put(k, new Integer(v));
            else if (k.equals("d") && v.matches("-?[0-9]+b")) item.put(k, new Byte(Byte.parseByte(v.substring(0, v.length() - 1))));
            else if (k.equals("p") || k.equals("s")) item.put(k, Boolean.valueOf(v));
            else item.put(k, v);
        }
        return item;
    }

    private static Vector lines(File file) throws IOException {
        Vector lines = new Vector();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            if (line.trim().length() > 0 && !line.startsWith("#")) lines.addElement(line.trim());
        }
        in.close();
        return lines;
    }

    private static void write(File file, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((body.length + "!").getBytes("US-ASCII"));
        out.write(body);
        FileOutputStream f = new FileOutputStream(file);
        f.write(out.toByteArray());
        f.close();
    }
}
