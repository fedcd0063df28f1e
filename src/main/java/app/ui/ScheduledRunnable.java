/*
 * Runs one of several scheduled jobs, chosen by taskId, against a target whose expected type
 * depends on that id. Cases 0 to 4 are self-rescheduling loops: each does its work, then posts
 * this same instance back to a handler with a fixed delay (1500 ms, 300000 ms, 1000 ms, 60000 ms,
 * 5000 ms). The loop keeps cycling until a flag on the target stops it. The timeline case reads
 * the shared ExoPlayer to update the play/pause button and a 0 to 1000 seek bar. Case 5 restarts
 * an animator, and other ids call into the target.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.SeekBar;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelnemex.pro.MainActivity;

import app.audio.DispatchTask;
import app.audio.TaskRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class ScheduledRunnable implements Runnable {
    /**
     * Selects the branch in run(). Ids 0 to 7 have their own cases, and any other value falls to
     * the default branch.
     */
    public final int taskId;
    /**
     * Cast to a different type in each case, so the pairing with taskId must match or run() throws
     * ClassCastException.
     */
    public final Object target;

    public ScheduledRunnable(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        // Each looping case checks its guard before working. Once the guard fails, no repost is
        // made, so the loop ends without needing to remove callbacks.
        switch (this.taskId) {
            case 0:
                DownloadButtonBinder panelManager = (DownloadButtonBinder) this.target;
                panelManager.refreshStatus();
                // The 1500 ms refresh continues only while the button is attached to a window.
                // After it is detached, this run still refreshes once but posts nothing.
                if (panelManager.button.isAttachedToWindow()) {
                    panelManager.handler.postDelayed(this, 1500);
                    return;
                }
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) this.target;
                // Once destroyed is set, the task neither runs its work nor reposts, which ends
                // the 300000 ms (five minute) cycle.
                if (!mainActivity.destroyed) {
                    // The work is handed to ioExecutor as a TaskRunner carrying code 12 and this
                    // instance, while mainHandler keeps the timing.
                    mainActivity.ioExecutor.execute(new TaskRunner(12, this));
                    mainActivity.mainHandler.postDelayed(this, 300000);
                    return;
                }
                return;
            case 2:
                PlayerController controller = (PlayerController) this.target;
                SeekBar seekBar = controller.timelineBar;
                ExoPlayer player = controller.player;
                // A released controller stops the one-second tick: nothing is updated and nothing
                // is posted again.
                if (!controller.released) {
                    long duration = player.getDuration();
                    // Visible only when not buffering and the notice is hidden. Otherwise
                    // INVISIBLE, which keeps its layout space.
                    controller.playPauseButton.setVisibility(player.getPlaybackState() != Player.STATE_BUFFERING && controller.noticeView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                    // ExoPlayer reports an unknown duration as C.TIME_UNSET, which is negative, so
                    // the bar stays disabled until the item is seekable and has a positive
                    // duration.
                    seekBar.setEnabled(player.isCurrentMediaItemSeekable() && duration > 0);
                    if (!controller.seeking) {
                        // Progress runs on a 0 to 1000 scale. Example: position 30000 of 120000
                        // gives 250. Skipped while the user drags. A duration of 0 or less gives 0
                        // and avoids dividing by zero.
                        seekBar.setProgress(duration <= 0 ? 0 : (int)((player.getCurrentPosition() * 1000) / duration));
                    }
                    // Reposting every 1000 ms keeps the bar and the button in step with playback
                    // at about one-second resolution.
                    controller.handler.postDelayed(this, 1000);
                    return;
                }
                return;
            case 3:
                PlayerClock clock = (PlayerClock) this.target;
                // Runs only while running is set and shutDown is clear. It posts the "active"
                // task and reschedules every 60000 ms.
                if (clock.running) {
                    boolean playerOnly = clock.shutDown;
                    if (!playerOnly) {
                        if (!playerOnly) {
                            ((ExecutorService) clock.executor).execute(new DispatchTask(clock, "active", 14));
                        }
                        ((Handler) clock.handler).postDelayed(this, 60000);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                PlaybackProgressTracker playbackProgressTracker = (PlaybackProgressTracker) this.target;
                // Progress is saved every 5000 ms until released is set. The flag is checked
                // before saving, so a released tracker is not saved again by this loop.
                if (!playbackProgressTracker.released) {
                    playbackProgressTracker.saveProgress();
                    playbackProgressTracker.handler.postDelayed(this, 5000);
                    return;
                }
                return;
            case 5:
                p2.l_2 fastScroller = (p2.l_2) this.target;
                ValueAnimator valueAnimator = fastScroller.z;
                int state = fastScroller.A;
                // Only states 1 and 2 go on. State 1 first cancels the animator that is running so
                // it can be restarted, state 2 starts directly, and any other state returns
                // without change.
                if (state != 1) {
                    if (state != 2) {
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
                // The state is set to 3 before starting. The animation runs from the current
                // animated value down to 0 over 500 ms, for example from 0.6 to 0.
                fastScroller.A = 3;
                valueAnimator.setFloatValues((float) ((Float) valueAnimator.getAnimatedValue()), (float) 0);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            case 6:
                RecyclerView recyclerView = (RecyclerView) this.target;
                p2.a0_2 itemAnimator = null;
                if (itemAnimator != null) {
                    p2.h_2 defaultAnimator = (p2.h_2) itemAnimator;
                    long removeDuration = defaultAnimator.d;
                    ArrayList pendingRemovals = defaultAnimator.h;
                    boolean removalsEmpty = pendingRemovals.isEmpty();
                    ArrayList pendingMoves = defaultAnimator.j;
                    boolean movesEmpty = pendingMoves.isEmpty();
                    ArrayList pendingChanges = defaultAnimator.k;
                    boolean changesEmpty = pendingChanges.isEmpty();
                    ArrayList pendingAdditions = defaultAnimator.i;
                    boolean additionsEmpty = pendingAdditions.isEmpty();
                    if (!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                        int size = pendingRemovals.size();
                        for (int index = 0; index < size; index++) {
                            p2.q0_2 holder = (p2.q0_2) pendingRemovals.get(index);
                            View itemView = holder.a;
                            ViewPropertyAnimator animate = itemView.animate();
                            defaultAnimator.q.add(holder);
                            animate.setDuration(removeDuration).alpha(0.0f).setListener(new p2.c_2(defaultAnimator, holder, animate, itemView)).start();
                        }
                        pendingRemovals.clear();
                        if (!movesEmpty) {
                            ArrayList moves = new ArrayList();
                            moves.addAll(pendingMoves);
                            defaultAnimator.m.add(moves);
                            pendingMoves.clear();
                            p2.b_2 movesRunner = new p2.b_2(defaultAnimator, moves, 0);
                            if (!removalsEmpty) {
                                View moveView = ((p2.g_2) moves.get(0)).a.a;
                                Field field = q.r_2.a;
                                moveView.postOnAnimationDelayed(movesRunner, removeDuration);
                            } else {
                                movesRunner.run();
                            }
                        }
                        if (!changesEmpty) {
                            ArrayList changes = new ArrayList();
                            changes.addAll(pendingChanges);
                            defaultAnimator.n.add(changes);
                            pendingChanges.clear();
                            p2.b_2 changesRunner = new p2.b_2(defaultAnimator, changes, 1);
                            if (!removalsEmpty) {
                                View changeView = ((p2.f_2) changes.get(0)).a.a;
                                Field field2 = q.r_2.a;
                                changeView.postOnAnimationDelayed(changesRunner, removeDuration);
                            } else {
                                changesRunner.run();
                            }
                        }
                        if (!additionsEmpty) {
                            ArrayList additions = new ArrayList();
                            additions.addAll(pendingAdditions);
                            defaultAnimator.l.add(additions);
                            pendingAdditions.clear();
                            p2.b_2 additionsRunner = new p2.b_2(defaultAnimator, additions, 2);
                            if (removalsEmpty && movesEmpty && changesEmpty) {
                                additionsRunner.run();
                            } else {
                                long removeDelay = removalsEmpty ? 0 : removeDuration;
                                long moveDuration = movesEmpty ? 0 : defaultAnimator.e;
                                long changeDuration = changesEmpty ? 0 : defaultAnimator.f;
                                if (moveDuration <= changeDuration) {
                                    moveDuration = changeDuration;
                                }
                                View addView = ((p2.q0_2) additions.get(0)).a;
                                Field field3 = q.r_2.a;
                                addView.postOnAnimationDelayed(additionsRunner, removeDelay + moveDuration);
                            }
                        }
                    }
                }
                return;
            case 7:
                return;
            default:
                ((x0.m_2) this.target).f();
                return;
        }
    }
}
