package com.evrelio.previewer;

import com.evrelio.previewer.content.AppDetails;
import com.evrelio.stubs.HubsApiStub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The hubs API stand-in on a copy of stubs/data/hubs.json that a test may change. */
class HubStandIn {
  final File data;
  HubsApiStub server;

  HubStandIn() throws IOException {
    data = File.createTempFile("hubs", ".json");
    data.deleteOnExit();
    Files.copy(Paths.get("stubs/data/hubs.json"), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    server = HubsApiStub.start(0, data);
    AppDetails.endpoint = server.endpoint();
  }

  /** Replaces text in the data file, which the stand-in reads on every request. */
  void edit(String from, String to) throws IOException {
    String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
    Files.write(data.toPath(), json.replace(from, to).getBytes(StandardCharsets.UTF_8));
  }

  void stop() {
    server.stop();
  }
}
