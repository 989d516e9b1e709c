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
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "h800dp") // a phone tall enough to show the whole drawer menu
public class Start {
    static final String HELP = "commands: tap <id|text> | type <id|text> <text> | back | grant | wait <ms> | shot <file.png> | screen | quit";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        AppHost host = new AppHost();
        System.out.println("replacement server: " + host.server.url() + "\n" + HELP);
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        host.launch(start);
        host.waitFor(1000);
        System.out.print(host.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] word = line.trim().split(" ", 3);
            try {
                switch (word[0]) {
                    case "tap": host.tap(line.trim().substring(4)); break;
                    case "type": host.type(word[1], word[2]); break;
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
                System.out.print(host.screen());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        host.close();
    }
}
