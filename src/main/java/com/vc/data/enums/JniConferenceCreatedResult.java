package com.vc.data.enums;

import com.vc.videochat.R;

/**
 * Result of creating a conference, as shown by {@code GuiHelper.showConferenceCreatedResult}.
 */
public final class JniConferenceCreatedResult {

    private JniConferenceCreatedResult() {
    }

    public enum Values {
        CREATED_OK(0),
        CREATION_FAILED(R.string.conf_create_invalid_conf),
        ACCESS_DENIED(R.string.conf_create_access_denied),
        LICENSE_LIMIT(R.string.conf_create_license_limit),
        PARTICIPANT_LIMIT(R.string.conf_create_participant_limit);

        private final int mDescriptionResId;

        Values(int descriptionResId) {
            mDescriptionResId = descriptionResId;
        }

        /**
         * @return string resource id describing the result, 0 when there is nothing to report
         */
        public int getDescriptionResId() {
            return mDescriptionResId;
        }
    }
}
