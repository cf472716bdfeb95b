import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts a MIDlet as org.microemu.app.Headless does (--rms memory, --appclassloader system),
 * and plays it by keys and commands.
 */
public final class Emu {

    public final MIDlet midlet;

    /** Keys wait for this, as the games drop keys until their last frame is painted. */
    public Callable<Boolean> ready = () -> true;

    /** beforeStart runs once the emulator and its empty record stores are up. */
    public Emu(String midletClass, String device, Runnable beforeStart) throws Exception {
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        Common common = (Common) f.get(new Headless());
        common.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--appclassloader", "system", midletClass)),
                new DeviceEntry("Device", null, device, true, false), J2SEDevice.class);
        if (beforeStart != null)
            beforeStart.run();
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        common.initMIDlet(true);
        Class c = Class.forName(midletClass);
        until(5000, () -> c.isInstance(MIDletBridge.getCurrentMIDlet()) && MIDletBridge.getCurrentMIDlet() != before);
        midlet = MIDletBridge.getCurrentMIDlet();
        until(5000, () -> current() != null);
    }

    public DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, then lets the game loop run. */
    public void key(int code) throws Exception {
        until(2000, ready);
        display().keyPressed(code);
        until(2000, ready);
        if (MIDletBridge.getMIDletContext(midlet) != null)
            display().keyReleased(code);
        Thread.sleep(60);
    }

    public void command(Command c) throws Exception {
        until(2000, ready);
        display().commandAction(c, current());
        Thread.sleep(60);
    }

    /** A command on the left soft key: MicroEmulator's window hands the key's release on to the canvas. */
    public void softCommand(Command c) throws Exception {
        command(c);
        if (MIDletBridge.getMIDletContext(midlet) != null)
            display().keyReleased(-6);
    }

    /** Waits up to ms for the condition, polling. */
    public static boolean until(long ms, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (cond.call())
                return true;
            Thread.sleep(10);
        }
        return cond.call();
    }

    public static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    public static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    private static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
