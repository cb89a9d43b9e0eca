/*
 * Checks that EglsProgress adds a single EglsFloateProgress view to its activity's content root,
 * however many times show is called, and removes it on dismiss. It also checks that a progress on
 * one activity does not stop a progress on another from showing.
 */
package com.norlavex.support.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.norlavex.support.views.EglsFloateProgress;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EglsProgressTest {

    @Test
    public void showsOverTheActivityOnceAndDismisses() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        FrameLayout root = activity.findViewById(android.R.id.content);
        int before = root.getChildCount();

        EglsProgress progress = new EglsProgress(activity);
        progress.show();
        progress.show();
        // The second show adds nothing: the root holds exactly one more child than before.
        assertEquals(before + 1, root.getChildCount());
        assertTrue(root.getChildAt(before) instanceof EglsFloateProgress);

        progress.dismiss();
        assertEquals(before, root.getChildCount());
        // After a dismiss, show adds the view again.
        progress.show();
        assertEquals(before + 1, root.getChildCount());
        progress.dismiss();
    }

    @Test
    public void aSecondActivitysProgressShowsWhileTheFirstShows() {
        AppActivity first = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity second = Robolectric.buildActivity(AppActivity.class).setup().get();
        FrameLayout root = second.findViewById(android.R.id.content);
        int before = root.getChildCount();

        EglsProgress firstProgress = new EglsProgress(first);
        EglsProgress secondProgress = new EglsProgress(second);
        firstProgress.show();
        secondProgress.show();
        // The first activity's shown progress does not stop the second's view from being added to
        // its own root.
        assertEquals(before + 1, root.getChildCount());
        secondProgress.dismiss();
        firstProgress.dismiss();
    }
}
