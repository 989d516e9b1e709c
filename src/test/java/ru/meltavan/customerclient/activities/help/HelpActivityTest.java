package ru.meltavan.customerclient.activities.help;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.meltavan.customer.prize.R;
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

    /** A row bound again, as the list does when it shows a row anew, still unfolds its answer. */
    @Test
    public void answerUnfoldsAfterItsRowIsBoundAgain() throws Exception {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class));
        until("folded", () -> host.find("tv_content").getHeight() == 0, 2000);
        ((RecyclerView) host.find("rv_help_items")).getAdapter().notifyDataSetChanged();
        host.waitFor(500);
        TextView answer = ((View) host.find("Как заказать такси?").getParent()).findViewById(R.id.tv_content);
        until("folded again", () -> answer.getHeight() == 0, 2000);
        host.tap("Как заказать такси?");
        until("unfolded", () -> answer.getHeight() > 0, 2000);
    }
}
