package com.seldelor.smarttransceiversetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device stand-in of stubs/ run in the device's namespace of build-tools/lan.sh (named by the
 * properties device.netns and device.ip, which build-tools/test sets), with what it prints.
 */
class DeviceHost implements AutoCloseable {
    static final String IP = System.getProperty("device.ip");

    private final Process process;
    final List<String> lines = new CopyOnWriteArrayList<>();

    DeviceHost(String... flags) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("ip", "netns", "exec",
                System.getProperty("device.netns"),
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "stubs.device.DeviceStandIn"));
        command.addAll(Arrays.asList(flags));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                lines.add(e.toString());
            }
        });
        reader.setDaemon(true);
        reader.start();
        for (int i = 0; i < 400 && lines.stream().noneMatch(line -> line.contains("listening")); i++) {
            Thread.sleep(50);
        }
        if (lines.stream().noneMatch(line -> line.contains("listening"))) {
            throw new IOException("device stand-in did not start: " + lines);
        }
    }

    /** Runs the phone's main looper until the stand-in has printed a line holding text. */
    boolean waitFor(String text, long millis) throws InterruptedException {
        return Phone.runUntil(() -> lines.stream().anyMatch(line -> line.contains(text)), (int) (millis / 1000));
    }

    /** Makes the stand-in push msg to every app connected to it. */
    void push(String msg) throws IOException {
        process.getOutputStream().write((msg + "\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().flush();
    }

    /** Stops the stand-in (it answers nothing, its connections stay open) or lets it go on. */
    void freeze(boolean frozen) throws IOException, InterruptedException {
        new ProcessBuilder("kill", frozen ? "-STOP" : "-CONT", String.valueOf(process.pid())).start().waitFor();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
