/*
 * Checks Category ordering and name lookup against real resources from a Robolectric activity.
 * Five raw names, one of them lowercase, are sorted and rendered as position plus localized name.
 * The fixed positions 0, 3, 6 and 8 set the order. deutschland matches in spite of its case. Sport
 * matches no known name, takes position 1000 and so sorts last.
 */
package de.ralvivex.naru.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Test
    public void sortsByFixedPositionLooksUpIgnoringCaseAndPutsUnknownLast() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Category> categories = new ArrayList<>();
        for (String name : new String[] {"Sport", "Allgemeine Kultur, Gesellschaft und Geschichte", "deutschland",
                "Weltöffentlichkeit", "Kontrollmechanismen"}) {
            categories.add(new Category(activity, name));
        }
        Collections.sort(categories);

        List<String> shown = new ArrayList<>();
        for (Category category : categories) {
            shown.add(category.getPosition() + " " + category.getCategoryNameLocalized());
        }
        assertEquals(List.of("0 World public", "3 Germany", "6 Control mechanisms", "8 Culture, society and history",
                "1000 Unkown category"), shown);
    }
}
