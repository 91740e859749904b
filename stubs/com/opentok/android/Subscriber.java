// Stand-in for the OpenTok SDK (see README): a subscriber made by its builder.
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {

    public static class Builder {
        private final Stream stream;
        private BaseVideoRenderer renderer;

        public Builder(Context context, Stream stream) {
            this.stream = stream;
        }

        public Builder renderer(BaseVideoRenderer renderer) {
            this.renderer = renderer;
            return this;
        }

        /**
         * Without renderer(), this stub keeps a null renderer. The SDK supplies a default renderer
         * instead.
         */
        public Subscriber build() {
            return new Subscriber(stream, renderer);
        }
    }

    private Subscriber(Stream stream, BaseVideoRenderer renderer) {
        super(stream, renderer);
    }
}
