package cn.valnetia.gamemaster.download.downloadstrategy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * The download compliance rule for one region: off stays off, the build's channel on the black list turns the switch
 * off even when also white-listed, a white-listed channel gets the strategy without a known region, and any other
 * channel waits for the region by IP (unknown: off).
 */
@RunWith(RobolectricTestRunner.class)
public class ComplianceStrategyTest {

    private static final List<String> NONE = Collections.emptyList();
    private static final List<String> BUILD = Collections.singletonList("g_gray");

    @Test
    public void channelListsAndRegionDecideTheSwitch() {
        assertEquals(0, ComplianceStrategyManager.processDownloadControlStrategy(0, NONE, BUILD, NONE));
        assertEquals(0, ComplianceStrategyManager.processDownloadControlStrategy(2, BUILD, BUILD, NONE));
        assertEquals(2, ComplianceStrategyManager.processDownloadControlStrategy(2, NONE, BUILD, NONE));
        assertEquals(0, ComplianceStrategyManager.processDownloadControlStrategy(2, NONE, NONE, NONE));
    }
}
