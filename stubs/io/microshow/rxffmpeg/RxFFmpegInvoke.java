// Stand-in for RxFFmpeg's RxFFmpegInvoke: runs the command with the system's ffmpeg binary and reports its progress.
package io.microshow.rxffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final String FFMPEG = new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg";
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static volatile RxFFmpegInvoke sInstance;
    private final Set<Process> mRunning = ConcurrentHashMap.newKeySet();
    private final Set<Process> mCancelled = ConcurrentHashMap.newKeySet();

    public static RxFFmpegInvoke getInstance() {
        if (sInstance == null) {
            synchronized (RxFFmpegInvoke.class) {
                if (sInstance == null) {
                    sInstance = new RxFFmpegInvoke();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs on an io thread and reports on the main thread: progress (percent of the -t limit, else of the longest
     * input Duration; progressTime in ms of output written), then complete on exit code 0, a CancellationException
     * after exit(), or an error carrying the last lines ffmpeg printed.
     */
    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.create((FlowableOnSubscribe<RxFFmpegProgress>) emitter -> run(command, emitter), BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) throws IOException, InterruptedException {
        List<String> args = new ArrayList<>();
        for (String arg : command) {
            if (arg != null && !arg.isEmpty()) {
                args.add(arg);
            }
        }
        if (args.isEmpty()) {
            emitter.tryOnError(new IllegalArgumentException("empty command"));
            return;
        }
        // Only a first argument equal to "ffmpeg" is replaced by the binary and given -nostdin and
        // -hide_banner here; any other first argument is started as a program of its own. The
        // RxFFmpeg library instead hands the whole array to its bundled native ffmpeg, where the
        // first entry only fills the program-name slot.
        if (args.get(0).equals("ffmpeg")) {
            args.set(0, FFMPEG);
            args.add(1, "-nostdin");
            args.add(2, "-hide_banner");
        }
        long limit = 0;
        for (int i = 1; i < args.size() - 1; i++) {
            if (args.get(i).equals("-t")) {
                try {
                    limit = Math.max(limit, (long) (Double.parseDouble(args.get(i + 1)) * 1000));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        mRunning.add(process);
        emitter.setCancellable(process::destroy);
        long duration = 0;
        ArrayDeque<String> tail = new ArrayDeque<>();
        StringBuilder line = new StringBuilder();
        try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                tail.addLast(text);
                if (tail.size() > 10) {
                    tail.removeFirst();
                }
                Matcher m = DURATION.matcher(text);
                if (m.find()) {
                    duration = Math.max(duration, millis(m));
                }
                m = TIME.matcher(text);
                long total = limit > 0 ? limit : duration;
                if (m.find() && total > 0) {
                    long time = millis(m);
                    emitter.onNext(new RxFFmpegProgress((int) Math.min(100, time * 100 / total), time));
                }
            }
        } catch (IOException ignored) {
        }
        int code = process.waitFor();
        mRunning.remove(process);
        if (mCancelled.remove(process)) {
            emitter.tryOnError(new CancellationException("ffmpeg cancelled"));
        } else if (code == 0) {
            emitter.onNext(new RxFFmpegProgress(100, limit > 0 ? limit : duration));
            emitter.onComplete();
        } else {
            emitter.tryOnError(new IOException("ffmpeg exit " + code + ": " + String.join("\n", tail)));
        }
    }

    private static long millis(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Double.parseDouble(m.group(3))) * 1000);
    }

    /**
     * Stops every command still running; their subscribers get onCancel.
     */
    public void exit() {
        for (Process process : mRunning) {
            mCancelled.add(process);
            process.destroy();
        }
    }

    public void onDestroy() {
        // Nothing is held between commands: each run owns its process and ends with it.
    }
}
