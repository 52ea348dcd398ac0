/*
 * Tests the rider reviews screen opened from the menu. Reviews added on the backend for the
 * signed-in driver are listed with name, date and star rating. A driver with no reviews sees an
 * empty text instead. Each test signs in its own driver on the server that setUp starts and
 * tearDown stops.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.milador.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** The reviews riders left for the driver. */
@RunWith(RobolectricTestRunner.class)
public class RiderReviewsActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MenuActivityTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reviewsRidersLeftAreListedWithTheirStars() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025554201");
        server.backend.addReview(driver.id, "Rita Rider", 4, "Smooth ride");
        server.backend.addReview(driver.id, "Ron Rider", 2, "Late");
        RiderReviewsActivity reviews = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llRiderReviews, RiderReviewsActivity.class);
        Host.idle(1000);
        ListView list = reviews.findViewById(R.id.lvReviews);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second review added, so the list is expected in the order added. Its
        // date is today's, formatted as MM/dd/yyyy in English.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Ron Rider", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(new Date()),
                ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
        // The rating bar must show exactly the two stars given, with a delta of 0.
        assertEquals(2f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0);
    }

    @Test
    public void driverWithoutReviewsSeesNoReviewsYet() throws Exception {
        Host.signedInDriver(server, "2025554202");
        RiderReviewsActivity reviews = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llRiderReviews, RiderReviewsActivity.class);
        Host.idle(1000);
        // The screen's text is both the value checked and the failure message.
        assertTrue(Host.screen(reviews), Host.screen(reviews).contains("No reviews yet"));
    }
}
