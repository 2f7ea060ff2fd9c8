/*
 * Wraps the FFmpeg Android library for Unity. Begin loads the FFmpeg binary and Process runs a
 * command array, and both report each stage as text through CallbackNotifier.onEnd. During
 * Process, each event message is appended to a log file through FileLogger, and the whole file is
 * read back. Each notification therefore carries the log gathered since the command started.
 */
package com.velreren.max.unityplugin;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

public class VideoProcessing {

    /**
     * onEnd is called for every status line, not only the last one.
     */
    public void Begin(final Context context, final CallbackNotifier notifier) {
        notifier.onEnd("FFmpeg LOG: Beging func is entered. Context: " + context.getPackageName());
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                    notifier.onEnd("FFmpeg LOG: Begin func onStart");
                }

                @Override
                public void onFinish() {
                    notifier.onEnd("FFmpeg LOG: Begin onFinish");
                }
            });
        } catch (Exception e) {
            // An exception from loadBinary is reported through the notifier and is not thrown
            // further.
            notifier.onEnd("FFmpeg EXCEPTION: Most probably is not supported by device.");
        }
    }

    public void Process(final Context context, String[] string, final CallbackNotifier notifier) {
        notifier.onEnd("FFmpeg LOG: Process func is entered. Context: " + context.getPackageName());
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.execute(string, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    // The log file is cleared when each command starts, so the text returned
                    // afterwards covers only the current run.
                    FileLogger.ClearFile(context);
                    notifier.onEnd("FFmpeg COMMAND: onStart" + AppendMSG(context, "\nStarted\n"));
                }

                @Override
                public void onProgress(String message) {
                    notifier.onEnd("FFmpeg COMMAND: onProgress: " + AppendMSG(context, message + "\n"));
                }

                @Override
                public void onFailure(String message) {
                    notifier.onEnd("FFmpeg COMMAND: onFailure: " + AppendMSG(context, message + "\nFailure. Search details above.\n"));
                }

                @Override
                public void onSuccess(String message) {
                    notifier.onEnd("FFmpeg COMMAND: onSuccess: " + AppendMSG(context, message + "\nSuccess!\n"));
                }

                @Override
                public void onFinish() {
                    notifier.onEnd("FFmpeg COMMAND: onFinish" + AppendMSG(context, "\nFinished\n"));
                }
            });
        } catch (Exception e) {
            // An exception from execute is appended to the log as well, so Unity gets it along
            // with any earlier lines.
            notifier.onEnd("FFmpeg EXCEPTION: " + AppendMSG(context, "\nError:\n" + e.toString()));
        }
    }

    /**
     * Writes the message and then reads the whole file, so the returned text grows with each
     * event. For example, after onStart and one progress line, it holds both.
     */
    String AppendMSG(final Context context, String str) {
        FileLogger.WriteToFile(context, str);
        return FileLogger.ReadFromFile(context);
    }
}
