/*
 * Stand-in for the wallet's help videos (the UMAI server's multimedia list): each video with its
 * title, length, picture and files, a file either on the wallet's media host or a YouTube page;
 * YouTube's embedded player page of a video (www.youtube.com/embed/{id}) is a plain page naming it.
 */
package ru.solvanor.beeline_wallet.standin;

import static ru.solvanor.beeline_wallet.standin.WalletServer.obj;
import static ru.solvanor.beeline_wallet.standin.WalletServer.ok;

import java.util.ArrayList;
import java.util.List;

class HelpVideos {
    static final String HOST = "www.youtube.com", SERVER = "YOUTUBE";
    /** id, title, subtitle, length (s), platform, file's quality and address. */
    static final Object[][] VIDEOS = {
            {1, "How to pay for a service", "From the catalog, in three steps", 95, null, "720p",
                    "https://wallet-api.example/media/videos/how_to_pay.mp4"},
            {2, "How to identify yourself", "Online, with your passport and a selfie", 154, "youtube", "hd",
                    "https://www.youtube.com/watch?v=Xk2PqL9mTn4"},
    };

    void addRoutes(Loans.Routes routes) {
        routes.add(WalletServer.UMAI, "GET", "xapi/multimedia/video", false, (r, u) -> {
            List<Object> list = new ArrayList<>();
            for (Object[] v : VIDEOS)
                list.add(obj("id", v[0], "title", v[1], "subtitle", v[2], "length", v[3], "image", Catalog.IMAGES + "videos/" + v[0] + ".png",
                        "platform", v[4], "files", List.of(obj("quality", v[5], "url", v[6]))));
            return ok(list);
        });
        routes.add(SERVER, "GET", "embed/{}", false, (r, u) -> {
            for (Object[] v : VIDEOS)
                if (v[6].equals("https://" + HOST + "/watch?v=" + r.params.get(0)))
                    return new WalletServer.Answer(200, "<html><body><h1>" + v[1] + "</h1><p>YouTube video " + r.params.get(0) + "</p></body></html>");
            return new WalletServer.Answer(404, "<html><body>This video is unavailable</body></html>");
        });
    }
}
