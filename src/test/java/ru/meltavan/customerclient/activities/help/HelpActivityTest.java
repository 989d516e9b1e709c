package ru.meltavan.customerclient.activities.help;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.meltavan.customerclient.AppTest;

public class HelpActivityTest extends AppTest {
    /** The questions are listed with their answers folded; a tap unfolds an answer and a second folds it. */
    @Test
    public void tapUnfoldsAndFoldsTheAnswer() throws Exception {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class));
        TextView answer = (TextView) host.find("tv_content");
        until("folded", () -> answer.getHeight() == 0, 2000);
        host.tap("Как заказать такси?");
        until("unfolded", () -> answer.getHeight() > 0, 2000);
        host.tap("Как заказать такси?");
        until("folded again", () -> answer.getHeight() == 0, 2000);
    }
}
