/*
 * Non-instantiable holder for conference creation results, where each Values constant carries a
 * string resource describing the outcome.
 */
package com.vc.data.enums;

import com.vc.videochat.R;

public final class JniConferenceCreatedResult {

    private JniConferenceCreatedResult() {
    }

    public enum Values {
        /**
         * CREATED_OK stores 0 instead of a resource id, and 0 never names a resource, so its
         * description cannot be looked up.
         */
        CREATED_OK(0),
        CREATION_FAILED(R.string.conf_create_invalid_conf),
        ACCESS_DENIED(R.string.conf_create_access_denied),
        LICENSE_LIMIT(R.string.conf_create_license_limit),
        PARTICIPANT_LIMIT(R.string.conf_create_participant_limit);

        private final int mDescriptionResId;

        Values(int descriptionResId) {
            mDescriptionResId = descriptionResId;
        }

        public int getDescriptionResId() {
            return mDescriptionResId;
        }
    }
}
