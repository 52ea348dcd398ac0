package com.paypal.paypalretailsdk.ui.connection.retryAfterScan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.paypal.paypalretailsdk.ui.ConnectionMarker;
import com.paypal.paypalretailsdk.ui.PresenterView;

/**
 * Connect reader with retry reader contract between view and presenter
 */
public interface ConnectRetryReaderContract {

    /**
     * View that present this contract.
     */
    interface ConnectRetryReaderViewContract extends PresenterView<Presenter> {

        /**
         * Present the reader id to the user.
         *
         * @param id Card reader id
         */
        void setCardReaderId(String id);

        /**
         * Present the reader image to the user.
         *
         * @param drawable Card reader background graphic
         */
        void setCardReaderImage(Drawable drawable);

        /**
         * Present the reader name to the user.
         *
         * @param name Card reader name
         */
        void setCardReaderName(String name);

    }

    /**
     * Presenter that controls the View.
     */
    interface Presenter extends ConnectionMarker {
        /**
         * Dismissing the activity that holds the presenter.
         *
         * @param mode {@link DismissMode#done} or {@link DismissMode#cancel}.
         */
        void dismissActivity(DismissMode mode);

        /**
         * This {@link Enum} indicates how the activity has been dismissed.
         */
        enum DismissMode {
            /**
             * Indicates that the activity was dismissed due to a cancellation.
             */
            cancel("cancel"),
            /**
             * Indicates that the activity was dismissed due to a successful operation.
             */
            done("done");
            /**
             * Lowercase text handed to the scan callback; dismissActivity passes toString(), so
             * callers receive "cancel" or "done".
             */
            private final String name;

            private DismissMode(String s) {
                this.name = s;
            }

            /**
             * Exact, case-sensitive match on that text; a null argument gives false, as
             * String.equals does.
             */
            public boolean equalsName(String otherName) {
                return this.name.equals(otherName);
            }

            /**
             * Returns the stored text, not the constant's declared name. Changing it changes what
             * the scan callback receives.
             */
            public String toString() {
                return this.name;
            }
        }
    }

    /**
     * Coordinate the navigation with other view present to the user.
     */
    interface Navigator {
        /**
         * Navigate to the view passed.
         *
         * @param nextView Value to identify the view that will be presented to the user.
         */
        void navigate(String nextView, Bundle bundle);

        /**
         * Close the view.
         */
        void close();

    }
}
