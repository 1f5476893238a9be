// Stand-in for the Mob tools page base class.
package com.mob.tools;

public class FakeActivity {
    public boolean onFinish() {
        return false;
    }
}
