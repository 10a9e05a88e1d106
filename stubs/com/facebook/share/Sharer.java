/*
 * Stand-in for the Facebook SDK (login and share): the sharer's result type.
 */
package com.facebook.share;

public interface Sharer {
    /**
     * A successful share; the post id is null when the share screen gives none.
     */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
