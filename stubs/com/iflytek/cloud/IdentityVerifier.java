package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.util.VerifierUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for iFlytek MSC's IdentityVerifier, the "ivp" voiceprint cloud (a vendor download with
 * native code and a remote service). The voiceprint models live in this process, one per auth_id.
 * A voiceprint is the spectral envelope of the recorded speech (16 kHz PCM): enrolment averages
 * it over the rounds, verification accepts a recording whose envelope matches the enrolled one.
 * The spoken digits themselves are not recognised. Results reach the listener on the main thread.
 */
public class IdentityVerifier {
    static final int ERROR_VOLUME_LOW = 11604;
    static final int ERROR_NO_MODEL = 10116;
    static final int ERROR_UNKNOWN_COMMAND = 10107;

    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME = 512;
    private static final int BANDS = 16;
    private static final double MIN_FRAME_RMS = 0.01;
    private static final double ACCEPT_SIMILARITY = 0.9;
    /**
     * The map is static, so every verifier in the process shares the enrolled models and they are
     * lost when the process ends, whereas the real ivp service keeps each auth_id's model on its
     * servers.
     */
    private static final Map<String, double[]> models = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private final List<double[]> rounds = new ArrayList<>();
    private IdentityListener listener;
    private String sessionType;
    private String sessionAuthId;
    private int requiredRounds = 1;
    private boolean working;

    public static IdentityVerifier createVerifier(Context context, InitListener initListener) {
        IdentityVerifier verifier = new IdentityVerifier();
        verifier.mainHandler.post(() -> initListener.onInit(0));
        return verifier;
    }

    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
    }

    /**
     * "download" hands out one digit password per enrolment round; "delete" removes the model of
     * the auth_id parameter.
     */
    public void execute(String scene, String command, String params, IdentityListener listener) {
        if ("download".equals(command)) {
            StringBuilder passwords = new StringBuilder();
            for (int i = 0; i < param(params, "rgn", 1); i++) {
                passwords.append(i == 0 ? "" : ",").append('"').append(VerifierUtil.generateNumberPassword(8)).append('"');
            }
            deliver(listener, "{\"num_pwd\":[" + passwords + "]}");
        } else if ("delete".equals(command)) {
            boolean removed;
            synchronized (models) {
                removed = models.remove(parameters.get("auth_id")) != null;
            }
            if (removed) {
                deliver(listener, "{\"ret\":0}");
            } else {
                fail(listener, ERROR_NO_MODEL, "model not exist");
            }
        } else {
            fail(listener, ERROR_UNKNOWN_COMMAND, "unknown command " + command);
        }
    }

    public void startWorking(IdentityListener listener) {
        this.listener = listener;
        sessionType = parameters.get("sst");
        sessionAuthId = parameters.get("auth_id");
        audio.reset();
        rounds.clear();
        working = true;
    }

    public boolean isWorking() {
        return working;
    }

    public synchronized void writeData(String scene, String params, byte[] data, int offset, int length) {
        if (working) {
            requiredRounds = param(params, "rgn", requiredRounds);
            audio.write(data, offset, length);
        }
    }

    /**
     * Ends one recording. An enrolment counts it as a round and stores the model after the last
     * round; a verification compares it with the stored model.
     */
    public synchronized void stopWrite(String scene) {
        if (!working) {
            return;
        }
        double[] voiceprint = voiceprint(audio.toByteArray());
        audio.reset();
        IdentityListener current = listener;
        if ("enroll".equals(sessionType)) {
            if (voiceprint == null) {
                deliver(current, "{\"ret\":" + ERROR_VOLUME_LOW + "}");
                return;
            }
            rounds.add(voiceprint);
            if (rounds.size() >= requiredRounds) {
                synchronized (models) {
                    models.put(sessionAuthId, average(rounds));
                }
                working = false;
            }
            deliver(current, "{\"ret\":0,\"suc\":\"" + rounds.size() + "\",\"rgn\":\"" + requiredRounds + "\"}");
            return;
        }
        working = false;
        double[] model;
        synchronized (models) {
            model = models.get(sessionAuthId);
        }
        if (voiceprint == null) {
            fail(current, ERROR_VOLUME_LOW, "volume too low");
        } else if (model == null) {
            fail(current, ERROR_NO_MODEL, "model not exist");
        } else {
            double score = similarity(model, voiceprint);
            deliver(current, "{\"ret\":0,\"decision\":\"" + (score >= ACCEPT_SIMILARITY ? "accepted" : "rejected")
                    + "\",\"score\":" + Math.round(score * 100) + "}");
        }
    }

    public synchronized void cancel() {
        working = false;
        audio.reset();
        rounds.clear();
    }

    public void destroy() {
        cancel();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void deliver(IdentityListener target, String json) {
        mainHandler.post(() -> target.onResult(new IdentityResult(json), true));
    }

    private void fail(IdentityListener target, int code, String description) {
        mainHandler.post(() -> target.onError(new SpeechError(code, description)));
    }

    private static int param(String params, String key, int defaultValue) {
        for (String pair : params.split(",")) {
            if (pair.startsWith(key + "=")) {
                return Integer.parseInt(pair.substring(key.length() + 1).trim());
            }
        }
        return defaultValue;
    }

    /**
     * The mean log energy of log-spaced bands (150-4000 Hz) over the frames loud enough to hold
     * speech, less its own mean so that loudness does not count; null when no frame is loud enough.
     */
    static double[] voiceprint(byte[] pcm) {
        double[] sum = new double[BANDS];
        int frames = 0;
        for (int start = 0; start + 2 * FRAME <= pcm.length; start += 2 * FRAME) {
            double[] re = new double[FRAME];
            double[] im = new double[FRAME];
            double energy = 0;
            for (int i = 0; i < FRAME; i++) {
                double sample = (short) ((pcm[start + 2 * i] & 0xff) | (pcm[start + 2 * i + 1] << 8)) / 32768.0;
                energy += sample * sample;
                re[i] = sample * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / FRAME));
            }
            if (Math.sqrt(energy / FRAME) < MIN_FRAME_RMS) {
                continue;
            }
            fft(re, im);
            for (int band = 0; band < BANDS; band++) {
                int low = bin(150 * Math.pow(4000 / 150.0, band / (double) BANDS));
                int high = Math.max(low + 1, bin(150 * Math.pow(4000 / 150.0, (band + 1) / (double) BANDS)));
                double bandEnergy = 1e-9;
                for (int k = low; k < high; k++) {
                    bandEnergy += re[k] * re[k] + im[k] * im[k];
                }
                sum[band] += Math.log(bandEnergy);
            }
            frames++;
        }
        if (frames == 0) {
            return null;
        }
        double mean = 0;
        for (int band = 0; band < BANDS; band++) {
            sum[band] /= frames;
            mean += sum[band] / BANDS;
        }
        for (int band = 0; band < BANDS; band++) {
            sum[band] -= mean;
        }
        return sum;
    }

    private static int bin(double frequency) {
        return (int) Math.round(frequency * FRAME / SAMPLE_RATE);
    }

    private static double[] average(List<double[]> voiceprints) {
        double[] average = new double[BANDS];
        for (double[] voiceprint : voiceprints) {
            for (int band = 0; band < BANDS; band++) {
                average[band] += voiceprint[band] / voiceprints.size();
            }
        }
        return average;
    }

    private static double similarity(double[] a, double[] b) {
        double dot = 0;
        double normA = 0;
        double normB = 0;
        for (int band = 0; band < BANDS; band++) {
            dot += a[band] * b[band];
            normA += a[band] * a[band];
            normB += b[band] * b[band];
        }
        return dot / Math.sqrt(normA * normB + 1e-12);
    }

    /** In-place radix-2 FFT (length a power of two). */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        for (int length = 2; length <= n; length <<= 1) {
            double angle = -2 * Math.PI / length;
            for (int i = 0; i < n; i += length) {
                for (int k = 0; k < length / 2; k++) {
                    double cos = Math.cos(angle * k);
                    double sin = Math.sin(angle * k);
                    int a = i + k;
                    int b = a + length / 2;
                    double xr = re[b] * cos - im[b] * sin;
                    double xi = re[b] * sin + im[b] * cos;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
    }
}
