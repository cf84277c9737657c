package com.ad.media;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Sorts items into result.ads and result.labels. Items with no state, or over a cap, go to
 * result.ads. Keys of observed ads that are not in items go to result.labels. The caps are five
 * PLAYING slots in total and at most one LOADED or WARMING_UP slot taken from what is left.
 */
final class DefaultJobPlanner implements JobPlanner {
  /**
   * Returns up to limit playing objects from container. */
  private static Collection<ContentLoader> selectPlaying(
      List<ContentLoader> container,
      Map<String, PlaybackState> maxPriorities,
      int limit) {
    // Only an exact PLAYING state counts. Picks follow list order and stop at limit.
    List<ContentLoader> playing = new ArrayList<ContentLoader>();
    for (ContentLoader item : container) {
      PlaybackState prio = maxPriorities.get(item.request.videoConfig.getId());
      if (prio != null && prio == PlaybackState.PLAYING) {
        playing.add(item);
        if (playing.size() >= limit) {
          break;
        }
      }
    }
    return playing;
  }

  /**
   * Returns up to limit non-playing objects from container. */
  private static Collection<ContentLoader> selectNonPlaying(
      List<ContentLoader> container,
      Map<String, PlaybackState> maxPriorities,
      int limit) {
    List<ContentLoader> nonPlaying = new ArrayList<ContentLoader>();
    for (ContentLoader item : container) {
      PlaybackState prio = maxPriorities.get(item.request.videoConfig.getId());
      if (prio != null && prio != PlaybackState.PLAYING) {
        nonPlaying.add(item);
        if (nonPlaying.size() >= limit) {
          break;
        }
      }
    }
    return nonPlaying;
  }

  /**
   * Returns up to limit keys in maxPriorities that correspond to objects that
   * are playing but not in container.
   */
  private static Collection<String> collectPlayingKeys(List<ContentLoader> container,
                                                       Map<String, PlaybackState> maxPriorities,
                                                       int limit) {
    List<String> contained = new ArrayList<String>();
    for (ContentLoader item : container) {
      contained.add(item.request.videoConfig.getId());
    }

    List<String> playing = new ArrayList<String>();
    // Map iteration order decides which keys are picked when more qualify than limit allows.
    for (Map.Entry<String, PlaybackState> e : maxPriorities.entrySet()) {
      // contained is a List, so each lookup is a linear scan.
      if (contained.contains(e.getKey())) {
        // We have already dealt with this item since it's
        // in container.
        continue;
      }
      if (e.getValue() == PlaybackState.PLAYING) {
        playing.add(e.getKey());
        if (playing.size() >= limit) {
          break;
        }
      }
    }

    return playing;
  }

  /**
   * Returns up to limit keys in maxPriorities that correspond to objects that
   * are loaded or warming up but not in container.
   */
  private static Collection<String> collectLoadingKeys(List<ContentLoader> container,
                                                       Map<String, PlaybackState> maxPriorities,
                                                       int limit) {
    List<String> contained = new ArrayList<String>();
    for (ContentLoader req : container) {
      contained.add(req.request.videoConfig.getId());
    }

    List<String> loading = new ArrayList<String>();
    for (Map.Entry<String, PlaybackState> e : maxPriorities.entrySet()) {
      if (contained.contains(e.getKey())) {
        // We have already dealt with this item since it's
        // in container.
        continue;
      }
      if (e.getValue() == PlaybackState.LOADED
          || e.getValue() == PlaybackState.WARMING_UP) {
        loading.add(e.getKey());
        if (loading.size() >= limit) {
          break;
        }
      }
    }

    return loading;
  }

  @Override
  public final PendingAdItems plan(ListenerRegistry listeners,
                                   List<ContentLoader> items) {
    Map<String, PlaybackState> state = listeners.maxPriorities();
    PendingAdItems result = new PendingAdItems();

    // Remove all the ads that have no priority, i.e. are not being observed
    int contentCount = 0;
    int warmCount = 0;
    // This is a copy, so removals do not disturb the loop over items.
    List<ContentLoader> actives = new ArrayList<ContentLoader>(items);
    for (ContentLoader req : items) {
      PlaybackState prio = state.get(req.request.videoConfig.getId());
      if (prio == null || prio == PlaybackState.ZERO) {
        result.ads.add(req);
        actives.remove(req);
      } else {
        switch (prio) {
          case LOADED:
          case WARMING_UP:
            warmCount++;
            break;
          case PLAYING:
            contentCount++;
            break;
          default:
        }
      }
    }

    // At most 5 playing items
    if (contentCount > 5) {
      Collection<ContentLoader> extra =
          selectPlaying(actives, state, contentCount - 5);
      actives.removeAll(extra);
      result.ads.addAll(extra);
      contentCount -= extra.size();
    }
    // Since there might be ads that are playing but not in actives, account
    // for those in contentCount.
    if (contentCount < 5) {
      Collection<String> keys =
          collectPlayingKeys(actives, state, 5 - contentCount);
      result.labels.addAll(keys);
      contentCount += keys.size();
    }

    // At most one warming item, within the remaining playing slots
    int warmLimit = Math.min(5 - contentCount, 1);
    if (warmCount > warmLimit) {
      // Any non-PLAYING state left in actives is LOADED or WARMING_UP, since null and ZERO were
      // removed earlier.
      Collection<ContentLoader> extra = selectNonPlaying(actives, state, warmCount - warmLimit);
      actives.removeAll(extra);
      result.ads.addAll(extra);
      warmCount -= extra.size();
    }
    if (warmCount < warmLimit) {
      Collection<String> keys = collectLoadingKeys(actives, state, warmLimit - warmCount);
      result.labels.addAll(keys);
      warmCount += keys.size();
    }
    return result;
  }
}
