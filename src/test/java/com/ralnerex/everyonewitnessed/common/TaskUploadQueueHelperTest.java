/*
 * Tests the upload queue kept by the TaskUploadQueueHelper singleton: each campaign has at most
 * one entry, a new entry for a campaign already queued replaces the old one and moves to the back,
 * and at fifty entries a new campaign is refused with a toast. Removing a campaign frees a place
 * again.
 */
package com.ralnerex.everyonewitnessed.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralnerex.everyonewitnessed.entity.TaskUploadQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TaskUploadQueueHelperTest {

    private static TaskUploadQueue entry(int campaignId, int slotId) {
        TaskUploadQueue queue = new TaskUploadQueue();
        queue.setCampaignId(campaignId);
        queue.setSlotId(slotId);
        return queue;
    }

    private static String slots(Context context) {
        // Renders the queue in order as campaign:slot pairs, so order and replacement can be
        // checked as one string.
        return TaskUploadQueueHelper.getInstance().getUploadQueue(context).stream()
                .map(q -> q.getCampaignId() + ":" + q.getSlotId()).collect(Collectors.toList()).toString();
    }

    @Test
    public void aSameCampaignEntryReplacesTheOldAtTheBackAndFiftyIsTheLimit() {
        Context context = RuntimeEnvironment.getApplication();
        TaskUploadQueueHelper helper = TaskUploadQueueHelper.getInstance();
        helper.uploadLater(context, entry(1, 101));
        helper.uploadLater(context, entry(2, 102));
        // Campaign 1 again replaces 1:101 and goes to the back, leaving two entries.
        assertTrue(helper.uploadLater(context, entry(1, 201)));
        assertEquals("[2:102, 1:201]", slots(context));

        // Campaigns 3 to 50 add 48 entries to the two already queued, reaching exactly fifty.
        for (int campaign = 3; campaign <= 50; campaign++) {
            helper.uploadLater(context, entry(campaign, campaign));
        }
        assertEquals(50, helper.getUploadQueue(context).size());
        // A fifty-first campaign is refused and the queue stays at fifty.
        assertFalse(helper.uploadLater(context, entry(51, 51)));
        assertEquals("超过最大保存数量，请先上传已保存的任务", ShadowToast.getTextOfLatestToast());
        // At the limit a replacement is still taken, at the back.
        assertTrue(helper.uploadLater(context, entry(2, 302)));
        assertTrue(slots(context).startsWith("[1:201, 3:3") && slots(context).endsWith("50:50, 2:302]"));

        // Removing campaign 2 drops its 2:302 entry, leaving 49, so campaign 51 fits at the back.
        helper.remove(context, 2);
        assertTrue(helper.uploadLater(context, entry(51, 51)));
        assertTrue(slots(context).startsWith("[1:201, 3:3") && slots(context).endsWith("50:50, 51:51]"));
    }
}
