// The start: runs the app's launcher activity under Robolectric, its host here, against the
// replacement server, and lets a person use it from standard input.
package launcher;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "+h800dp", shadows = FinishingRenderNodeAnimator.class) // a phone tall enough to show the whole drawer menu
public class Start {
    static final String HELP = "commands: tap <id|text> | hold <id|text> | type <id|text> <text> | clear <id|text> | pick <id> <value|stars> | drag <dx> <dy>"
            + " | geo <lat> <lon> | open <notification text> | link <uri> | photo <file.png> | agent <text> | offline | online"
            + " | back | grant | wait <ms> | shot <file.png> | screen | quit";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        AppHost host = new AppHost();
        host.server.orders.stepDelayMs = Long.getLong("driver.step", 20000); // the stand-in driver's pace: one status each step
        System.out.println("replacement server: " + host.server.url() + "\n" + HELP);
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        host.launch(start);
        host.waitFor(1000);
        show(host);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>(); // the app's time goes on while the person reads and types
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException closed) {
                // the end of the input, as below
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        for (String line; ; ) {
            if ((line = lines.poll()) == null) {
                host.waitFor(100);
                if (host.current() == null) { System.out.println("the app has closed"); break; }
                continue;
            }
            String[] word = line.trim().split(" ", 3);
            try {
                switch (word[0]) {
                    case "tap": host.tap(line.trim().substring(4)); break;
                    case "hold": host.longTap(line.trim().substring(5)); break;
                    case "type": host.type(word[1], word[2]); break;
                    case "clear": host.clear(line.trim().substring(6)); break;
                    case "pick": host.pick(word[1], word[2]); break;
                    case "drag": host.drag(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
                    case "geo": host.geo(Double.parseDouble(word[1]), Double.parseDouble(word[2])); break;
                    case "open": host.open(line.trim().substring(5)); break;
                    case "link": host.link(line.trim().substring(5)); break;
                    case "photo": host.photo(line.trim().substring(6)); break;
                    case "agent": host.agent(line.trim().substring(6)); break;
                    case "offline": host.network(false); break;
                    case "online": host.network(true); break;
                    case "back": host.back(); break;
                    case "grant": host.grant(); break;
                    case "wait": host.waitFor(Long.parseLong(word[1])); break;
                    case "shot": host.shot(word[1]); System.out.println("saved " + word[1]); break;
                    case "screen": break;
                    case "quit": host.close(); return;
                    default: System.out.println(HELP); continue;
                }
                host.waitFor(300);
                if (host.current() == null) { System.out.println("the app has closed"); break; }
                show(host);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        host.close();
    }

    private int shownOutside;

    /** Prints the screen, the notifications shown, and each intent for an app outside this one, once. */
    private void show(AppHost host) {
        System.out.print(host.screen());
        for (String notification : host.notifications()) System.out.println("notification: " + notification);
        for (; shownOutside < host.external.size(); shownOutside++) {
            Intent outside = host.external.get(shownOutside);
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(outside.getAction())) // the system's own prompt: grant answers it
                System.out.println("opened outside: " + outside.getAction() + (outside.getData() == null ? "" : " " + outside.getData()));
        }
    }
}
