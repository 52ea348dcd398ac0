/*
 * Opens the notifications screen from the menu for a driver who has been given two reviews. It
 * then taps the delete control on the first row and checks what the server received and what the
 * list still holds. openNotifications adds the reviews before the screen opens, so its first load
 * already lists both.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.milador.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** The driver's notifications from the menu, listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MenuActivityTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView openNotifications(Backend.Driver driver) {
        server.backend.addReview(driver.id, "Rita", 5, "Smooth ride");
        server.backend.addReview(driver.id, "Sam", 4, "");
        NotificationsActivity screen = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.frmNotification, NotificationsActivity.class);
        Host.idle(500);
        ListView list = screen.findViewById(R.id.lvNotification);
        // populateItems lays out the rows so that getChildAt(0) returns a real row view to click.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void notificationsAreListedAndOneIsDeleted() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550321");
        ListView list = openNotifications(driver);
        String screen = Host.screen(Host.current());
        assertTrue(screen, screen.contains("Sam rated you 4") && screen.contains("Rita rated you 5"));

        // The first row matches the driver's first stored notification, so its noty_id is the
        // value expected as noti_id in deletenotification.
        String first = driver.notifications.get(0).get("noty_id");
        list.getChildAt(0).findViewById(R.id.layDeleteNotification).performClick();
        Host.idle(500);
        assertEquals(first, server.backend.lastCall("deletenotification").fields().get("noti_id"));
        // After the delete, the server keeps 1 of the 2 notifications and the list shrinks to
        // match.
        assertEquals(1, driver.notifications.size());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void notificationGoneFromTheServerStaysListedWithTheServersMessage() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550322");
        ListView list = openNotifications(driver);
        // Removing the notification on the server first makes the delete fail there. The row
        // stays, the count remains 2 and the server's message is shown.
        driver.notifications.remove(0);
        list.getChildAt(0).findViewById(R.id.layDeleteNotification).performClick();
        Host.idle(500);
        assertEquals(2, list.getAdapter().getCount());
        String screen = Host.screen(Host.current());
        assertTrue(screen, screen.contains("No such notification"));
    }
}
