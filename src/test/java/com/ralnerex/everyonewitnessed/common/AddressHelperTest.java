/*
 * Checks that starting the application parses city.json into three picker levels, province, city
 * and district, polling up to ten seconds for the background parse to finish.
 */
package com.ralnerex.everyonewitnessed.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnerex.everyonewitnessed.EwApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressHelperTest {

    // The application (and so AddressHelper.init) is created again for every test of the run,
    // while AddressHelper stays one instance, so only the lists' first entries are checked.
    @Test
    public void applicationStartTurnsCityJsonIntoThePickerLevels() throws Exception {
        // The application must be EwApplication, whose start begins the parse.
        assertTrue(RuntimeEnvironment.getApplication() instanceof EwApplication);
        AddressHelper helper = AddressHelper.getInstance();
        long end = System.currentTimeMillis() + 10000;
        // Polling ends once the first level is not empty and the third is at least as long;
        // otherwise the assertion fails when the ten seconds run out.
        while (helper.getOptions3Items().size() < helper.getOptions1Items().size()
                || helper.getOptions1Items().isEmpty()) {
            assertTrue("city.json was not parsed", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Levels are indexed province first, then city, then district, so [0][0][0] is Guangdong's
        // first city's first district.
        int guangdong = 0;
        assertEquals("广东省", helper.getOptions1Items().get(guangdong).getPickerViewText());
        assertEquals("广州市", helper.getOptions2Items().get(guangdong).get(0));
        assertEquals("天河区", helper.getOptions3Items().get(guangdong).get(0).get(0));
        assertEquals("北京市", helper.getOptions1Items().get(1).getPickerViewText());
        assertEquals("朝阳区", helper.getOptions3Items().get(1).get(0).get(1));
    }
}
