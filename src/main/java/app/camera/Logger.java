package app.camera;

import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A logger that forwards messages at or above the current level to every registered
 * {@link Logger.LogSink}. Levels: 0 verbose, 1 info, 2 warning, 3 error.
 * By default a sink writing to {@link android.util.Log} is registered.
 */
public final class Logger {

    /**
     * Copy-on-write, so sinks can be added or removed during dispatch without
     * ConcurrentModificationException.
     */
    public static Set<LogSink> listeners;
    public static LogSink logcatSink;
    public static int level;
    public String tag;

    static {
        listeners = new CopyOnWriteArraySet<>();
        // The logcat sink is also kept in logcatSink so it can later be found and removed from
        // listeners.
        listeners.add(logcatSink = new LogSink() {
            @Override
            public void write(int level, String tag, String message, Throwable throwable) {
                // This sink drops levels outside 0 to 3 silently.
                switch (level) {
                    case 0:
                        Log.v(tag, message, throwable);
                        break;
                    case 1:
                        Log.i(tag, message, throwable);
                        break;
                    case 2:
                        Log.w(tag, message, throwable);
                        break;
                    case 3:
                        Log.e(tag, message, throwable);
                        break;
                }
            }
        });
        // The default of 3 lets only errors through.
        level = 3;
    }

    /**
     * Joins the given objects with spaces and hands the message to all sinks.
     * The last {@link Throwable} among them is passed along too.
     *
     * @return the message, or null if the level is below the current one or there are no sinks
     */
    public final String log(int level, Object... data) {
        // Checked first, so a disabled level costs no string building.
        boolean enabled = Logger.level <= level && listeners.size() > 0;
        Throwable throwable = null;
        if (!enabled) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Object object : data) {
            // If several Throwables are passed, the last one is sent to the sinks. Each one is
            // still appended to the text.
            if (object instanceof Throwable) {
                throwable = (Throwable) object;
            }
            builder.append(String.valueOf(object));
            builder.append(" ");
        }
        // trim drops the space after the last item, so ("a", null, 1) gives "a null 1".
        String message = builder.toString().trim();
        for (LogSink sink : listeners) {
            sink.write(level, tag, message, throwable);
        }
        return message;
    }

    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * A sink to write log messages.
     */
    public interface LogSink {
        void write(int level, String tag, String message, Throwable throwable);
    }
}
