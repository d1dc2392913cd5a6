package com.birbit.android.jobqueue;

import java.util.Collection;
import java.util.Set;

public enum TagConstraint {
	/**
	 * Matches a tag if all of the given tags exists
	 */
	ALL,
	/**
	 * Matches a tag if any of the given tags exists
	 */
	ANY;

	/**
	 * Checks the given tags against the given set using this constraint.
	 * 
	 * @param tagsOfOtherJob
	 *            The tags to check
	 * @param runningTags
	 *            The set to check the tags against
	 * @return True if any (ANY) or all (ALL) of the tags are in the set,
	 *         false otherwise
	 */
	public boolean matches(String[] tagsOfOtherJob, Set<String> runningTags) {
		// An empty tag list gives false for ANY, because nothing matched.
		if (this == ANY) {
			for (String tag : tagsOfOtherJob) {
				if (runningTags.contains(tag)) {
					return true;
				}
			}
			return false;
		} else {
			// An empty tag list gives true for ALL. The loop stops at the first tag that is
			// missing.
			for (String tag : tagsOfOtherJob) {
				if (!runningTags.contains(tag)) {
					return false;
				}
			}
			// if we had all, it is then matched.
			return true;
		}
	}

	/**
	 * Checks the given tags against the given set using this constraint.
	 *
	 * @param tagsOfOtherJob
	 *            The tags to check
	 * @param runningTags
	 *            The set to check the tags against
	 * @return True if any (ANY) or all (ALL) of the tags are in the set,
	 *         false otherwise
	 */
	public boolean matches(Collection<String> tagsOfOtherJob, Set<String> runningTags) {
		// This overload follows the same rules as the array one, so both must change together.
		if (this == ANY) {
			for (String tag : tagsOfOtherJob) {
				if (runningTags.contains(tag)) {
					return true;
				}
			}
			return false;
		} else {
			for (String tag : tagsOfOtherJob) {
				if (!runningTags.contains(tag)) {
					return false;
				}
			}
			// if we had all, it is then matched.
			return true;
		}
	}
}
