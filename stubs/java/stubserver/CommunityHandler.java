// Stand-in for the app's backend: the paths that the community part's jobs call.
package stubserver;

import java.io.IOException;

public class CommunityHandler implements Handler {

    @Override
    public boolean handle(Request request, Response response) throws IOException {
        return false;
    }
}
