package app.session;

import java.util.Comparator;

abstract class SessionComparator implements Comparator {
}
