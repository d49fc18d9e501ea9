/*
 * Checks two StringUtils helpers under Robolectric: query parsing that percent-decodes values and
 * gathers repeated keys into ordered lists, and the lookup of a string resource by its name, which
 * gives null for a name the app does not define.
 */
package fm.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void supportLinkQueryIsDecodedWithRepeatedKeysInOrder() {
        // topic appears twice, so its list keeps both values in URL order; the encoded %26 must
        // stay inside the first value, which only holds if pairs are split on & before they are
        // decoded.
        Map<String, List<String>> params = StringUtils.getQueryParams(
                "https://example.test/support?topic=Sync%20%26%20backup&url=a%3Fb&topic=two&flag");
        assertEquals(Arrays.asList("Sync & backup", "two"), params.get("topic"));
        assertEquals(Arrays.asList("a?b"), params.get("url"));
        // A key with no = still gets an entry, holding one empty string.
        assertEquals(Arrays.asList(""), params.get("flag"));
        assertTrue(StringUtils.getQueryParams("https://example.test/support").isEmpty());
    }

    @Test
    public void resourceStringIsFoundByNameAndMissingOneGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(fm.player.R.string.app_name),
                StringUtils.getResourcesStringByName(context, "app_name"));
        assertNull(StringUtils.getResourcesStringByName(context, "no_such_string_here"));
    }
}
