package main.dispatch

import e8.t_2

class ImmediateMainDispatcher : o7.a_2(t_2.a_2.b), t_2 {

    /**
     * Starts as this instance; volatile so a write on one thread is seen by reads on others.
     */
    @Volatile
    private var _preHandler: Any = this

    override fun b() {

    }
}
