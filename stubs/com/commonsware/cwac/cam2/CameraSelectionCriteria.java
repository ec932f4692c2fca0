/*
 * CameraController.chooseCamera reads both fields. When no exact match is required, it falls back
 * to camera 0.
 */
package com.commonsware.cwac.cam2;

/**
 * Stand-in for CWAC-Cam2's camera choice: the wanted lens direction, and whether only that
 * direction will do.
 */
public class CameraSelectionCriteria {
    final Facing facing;
    final boolean facingExactMatch;

    CameraSelectionCriteria(Facing facing, boolean facingExactMatch) {
        this.facing = facing;
        this.facingExactMatch = facingExactMatch;
    }

    public static class Builder {
        private Facing facing = Facing.BACK;
        private boolean facingExactMatch;

        public Builder facing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public Builder facingExactMatch(boolean exactMatch) {
            facingExactMatch = exactMatch;
            return this;
        }

        public CameraSelectionCriteria build() {
            return new CameraSelectionCriteria(facing, facingExactMatch);
        }
    }
}
