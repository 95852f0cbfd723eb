// Stand-in for EasyPermissions' AppSettingsDialog (pub.devrel.easypermissions): a dialog whose
// positive button opens this app's page in the system settings.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
    private final Activity activity;
    private final String rationale;
    private final String positiveButton;
    private final String negativeButton;

    private AppSettingsDialog(Activity activity, String rationale, String positiveButton, String negativeButton) {
        this.activity = activity;
        this.rationale = rationale;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    public void show() {
        // Settings opens by startActivity here, so no result comes back, but EasyPermissions
        // starts it for a result that reaches the caller's onActivityResult.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(negativeButton, null)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private String rationale;
        private String positiveButton;
        private String negativeButton;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setPositiveButton(String text) {
            this.positiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text) {
            this.negativeButton = text;
            return this;
        }

        /**
         * Unset texts stay null here, but EasyPermissions gives defaults for the title, rationale
         * and OK/Cancel labels.
         */
        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity, rationale, positiveButton, negativeButton);
        }
    }
}
