/*
 * Posts runnables to a Handler and keeps each one in a doubly linked list behind a sentinel node,
 * so pending work can be found and cancelled by the runnable that was posted. Each post wraps the
 * runnable in a Node. The Handler actually runs the node's PostedTask, which unlinks the node and
 * then runs the runnable. Every node shares this poster's single ReentrantLock for list edits, and
 * removeCallbacks walks the list under that lock to cancel matching tasks.
 */
package com.zalrabex.read.event;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MainThreadPoster {
    /**
     * Must be reentrant because removeCallbacks holds it while calling Node.unlink, which locks it
     * again; this same lock object is passed to every Node.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Sentinel of the pending list: insert puts each new node directly before it, so queue.prev is
     * the newest pending node and following prev reaches older ones.
     */
    @VisibleForTesting
    final Node queue = new Node(lock, null);
    private final Handler.Callback callback = null;
    private final CallbackHandler handler = new CallbackHandler();

    private static class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef = null;

        CallbackHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (callbackRef == null) {
                return;
            }
            Callback callback = callbackRef.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }

    /**
     * Returns the Handler's own result for posting the wrapper; the node is already linked before
     * the Handler sees it.
     */
    public final boolean post(@NonNull Runnable r) {
        return handler.post(wrapTask(r));
    }

    /**
     * Cancels the posted runnable given as token, or every posted runnable for null, and unlinks
     * their nodes.
     */
    public final void removeCallbacks(Object token) {
        handler.removeCallbacksAndMessages(token);
        lock.lock();
        try {
            // Walks from newest to oldest and reads prev before unlinking, because unlink clears
            // the node's links.
            for (Node node = queue.prev, prev; node != null; node = prev) {
                prev = node.prev;
                // Matches by identity against the runnable given to post; each match is unlinked
                // and its wrapper task is removed from the Handler.
                if (token == null || node.runnable == token) {
                    handler.removeCallbacks(node.unlink());
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private PostedTask wrapTask(@NonNull Runnable command) {
        // A null runnable fails here, before any node is created or linked.
        if (command == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        Node node = new Node(lock, command);
        queue.insert(node);
        return node.task;
    }

    /**
     * The Runnable the Handler runs. It holds the runnable and the node only weakly, while the
     * node holds the runnable strongly and stays reachable through the list until it is unlinked.
     */
    static class PostedTask implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<Node> nodeRef;

        PostedTask(WeakReference<Runnable> runnableWeakReference,
                   WeakReference<Node> nodeWeakReference) {
            runnableRef = runnableWeakReference;
            nodeRef = nodeWeakReference;
        }

        @Override
        public void run() {
            Runnable runnable = runnableRef.get();
            Node node = nodeRef.get();
            // The node is unlinked before the runnable runs, so a task that has started is no
            // longer found by removeCallbacks.
            if (node != null) {
                node.unlink();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    static class Node {
        @NonNull
        final Runnable runnable;
        @NonNull
        Lock lock;
        @Nullable
        Node prev;
        @Nullable
        Node next;
        @NonNull
        final PostedTask task;

        public Node(@NonNull Lock lock, @NonNull Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            // The task gets weak references to this node and its runnable; the node keeps the
            // strong reference to the runnable.
            this.task = new PostedTask(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * Joins the two neighbours to each other, then clears this node's links, so a second call
         * changes nothing because both links are null. Returns the wrapper so removeCallbacks can
         * pass it to the Handler.
         */
        public PostedTask unlink() {
            lock.lock();
            try {
                if (next != null) {
                    this.next.prev = prev;
                }
                if (prev != null) {
                    this.prev.next = next;
                }
                this.prev = null;
                this.next = null;
            } finally {
                lock.unlock();
            }

            return this.task;
        }

        /**
         * Links candidate just before this node. Example: with an empty sentinel S, inserting A
         * gives S.prev=A and A.next=S; inserting B then sets A.next=B, B.prev=A, S.prev=B and
         * B.next=S.
         */
        public void insert(@NonNull Node candidate) {
            lock.lock();
            try {
                if (prev != null) {
                    this.prev.next = candidate;
                }
                candidate.prev = this.prev;
                this.prev = candidate;
                candidate.next = this;
            } finally {
                lock.unlock();
            }

        }
    }
}
