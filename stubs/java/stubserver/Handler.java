// Stand-in for the app's backend (server side): one handler per part of the app answers the paths its jobs call.
package stubserver;

import java.io.IOException;

/** One part's paths. Returns false when the request is not one of its own, so the next handler is asked. */
public interface Handler {

    boolean handle(Request request, Response response) throws IOException;
}
