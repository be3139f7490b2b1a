package com.drarorel.tika.asp.words.internal;

import java.lang.reflect.Member;

/**
 * The members of a target class a proxy is built for (those ReflectionBindingProvider binds
 * among), each handed to the generator with the number it gets in the proxy.
 */
final class ProxyDescriptor
{
    private ProxyDescriptor(Class targetClass, Member[] members, MemberCandidate[] candidates)
    {
        this.targetClass = targetClass;
        this.members = members;
        this.candidates = candidates;
    }

    /**
     * Collects the members of the target class and binds each through the generator, numbered
     * in order from the generator's counter.
     */
    static ProxyDescriptor create(Class targetClass, ProxyGenerator generator)
    {
        Member[] members = ReflectionBindingProvider.collectMembers(targetClass);
        MemberCandidate[] candidates = new MemberCandidate[members.length];
        for (int i = 0; i < members.length; i++)
        {
            candidates[i] = new MemberCandidate(members[i]);
            generator.bind(candidates[i], generator.nextCounter(), members[i]);
        }
        return new ProxyDescriptor(targetClass, members, candidates);
    }

    Class getTargetClass()
    {
        return targetClass;
    }

    /**
     * The members, in the order of their numbers.
     */
    Member[] getMembers()
    {
        return members;
    }

    MemberCandidate[] getCandidates()
    {
        return candidates;
    }

    private final Class targetClass;
    private final Member[] members;
    private final MemberCandidate[] candidates;
}
