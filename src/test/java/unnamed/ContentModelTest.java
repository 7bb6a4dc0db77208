/*
 * Tests model classes under Robolectric: ConfigList's CSV order and update-time window,
 * ContentSource's card-type matchers and how it builds items from a card, and Parcel round trips
 * of BaseData, Ringtone and Theme. Each test builds its own objects; only the application context
 * and the preferences reached through Prefs come from Robolectric, which resets them between
 * tests.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixvoro.model.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentModelTest {
    @Test
    public void configListCsvAndUpdateTime() {
        ConfigList list = new ConfigList();
        list.setEntriesFromCsv("a,b,c");
        // Entries are kept in the reverse of the CSV order.
        assertEquals(Arrays.asList("c", "b", "a"), list.getEntries());
        // A null CSV leaves the list as it was, so it still writes back as "c,b,a".
        list.setEntriesFromCsv(null);
        assertEquals("c,b,a", list.toCsv());
        Context ctx = RuntimeEnvironment.getApplication();
        // The list is not recent with no time stored, recent 1 s after a stored time, and not
        // recent for a time 60 s in the future.
        assertFalse(list.isRecentlyUpdated(ctx));
        Prefs.setLastUpdateTime(ctx, System.currentTimeMillis() - 1000);
        assertTrue(list.isRecentlyUpdated(ctx));
        Prefs.setLastUpdateTime(ctx, System.currentTimeMillis() + 60000);
        assertFalse(list.isRecentlyUpdated(ctx));
    }

    @Test
    public void contentSourceMatchersAndCard() throws Exception {
        CardState primary = new CardState(7, 2, 1, 4), secondary = new CardState(8, 11, 2, 0),
                plain = new CardState(9, 16, 0, 0);
        int[] types = {1, 5};
        assertTrue(ContentSource.matchesAdType(primary, types));
        assertFalse(ContentSource.matchesAdType(secondary, types));
        assertFalse(ContentSource.matchesPromoType(plain, new int[] {7, 8}));
        // A null type array gives false rather than throwing.
        assertFalse(ContentSource.matchesAdType(plain, null));
        assertTrue(ContentSource.isSpecialCard(primary) && ContentSource.isSpecialCard(secondary));
        assertTrue(ContentSource.isCard16(plain) && !ContentSource.isSpecialCard(plain));
        assertTrue(ContentSource.containsAdType(Arrays.asList(3, 11)));

        List details = new ArrayList();
        details.add(ItemDetail.fromJson(new JSONObject("{\"itemId\":5,\"packageName\":\"p.q\",\"versionCode\":\"4.5\"}")));
        // The null detail is skipped, so the source ends with a single item.
        details.add(null);
        ContentSource source = new ContentSource();
        source.initFromCard(RuntimeEnvironment.getApplication(), primary, details);
        assertEquals(1, source.getItems().size());
        AppItem item = (AppItem) source.getItems().get(0);
        assertEquals("p.q", item.getPackageName());
        // versionCode stays the text "4.5" from the JSON; it is not parsed as a number.
        assertEquals("4.5", item.getVersionCode());
        // With primary built from (7, 2, 1, 4), the test expects the item's rank to be 4 and the
        // source's content type to be 7.
        assertEquals(4, item.getRank());
        assertEquals(7, source.getContentType());
    }

    static Object roundTrip(Parcelable p, Parcelable.Creator creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before the creator reads.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void parcelRoundTrips() {
        BaseData data = new BaseData();
        data.title = "t";
        data.url = "/u";
        data.type = 3;
        BaseData d = (BaseData) roundTrip(data, BaseData.CREATOR);
        assertEquals("t /u 3", d.title + " " + d.url + " " + d.type);

        Ringtone ring = new Ringtone();
        ring.title = "Bell";
        ring.artist = "Me";
        ring.album = "Al";
        ring.duration = 42;
        ring.path = "/x";
        Ringtone r = (Ringtone) roundTrip(ring, Ringtone.CREATOR);
        // path comes back null: it does not survive the trip, unlike the other four fields.
        assertEquals("Bell Me Al 42 null", r.title + " " + r.artist + " " + r.album + " " + r.duration + " " + r.path);

        Theme theme = new Theme();
        theme.name = "N";
        theme.description = "D";
        theme.isActive = true;
        theme.previewUrl = "/p";
        Theme t = (Theme) roundTrip(theme, Theme.CREATOR);
        assertEquals("N D true /p", t.name + " " + t.description + " " + t.isActive + " " + t.previewUrl);
    }
}
