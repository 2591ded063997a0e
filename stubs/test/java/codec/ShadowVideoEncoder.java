// Stand-in for the device's video encoder (a Robolectric shadow, test class path only).
// Robolectric's MediaCodec copies queued input to output, but gives no input Surface and ignores
// the end of input: this shadow returns a Surface and queues an empty END_OF_STREAM input buffer,
// so an encoder's drain loop ends. No encoded frames come out of it.
package codec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowVideoEncoder extends ShadowMediaCodec {
    @RealObject private MediaCodec codec;

    @Implementation
    protected Surface createInputSurface() {
        return new Surface(new SurfaceTexture(0));
    }

    @Implementation
    protected void signalEndOfInputStream() {
        // A device encoder ends Surface input without using an input buffer; this waits without
        // limit for one.
        int index = codec.dequeueInputBuffer(-1);
        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
