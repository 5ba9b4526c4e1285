/*
 * Gives one shared repository for CallDTO objects, built on BaseRepository with the CallDTO class.
 */
package com.elrivia.chatadoc.repository;

import com.elrivia.chatadoc.structure.CallDTO;

public class CallListRepository extends BaseRepository<CallDTO>
{
    public static CallListRepository callListRepository;
    public CallListRepository()
    {
        super(CallDTO.class);
    }

    public static CallListRepository getInstance()
    {
        // Created on the first call and reused on every later one.
        if (callListRepository == null) callListRepository = new CallListRepository();
        return callListRepository;
    }
}
