package com.evvono.askascholar.activities;

import static org.junit.Assert.assertEquals;

import com.evvono.askascholar.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheNewestAnswers() {
        MainActivity activity = Host.launch(null);
        assertEquals(5, app.tabs.AnswersTab.answers.size());
    }
}
